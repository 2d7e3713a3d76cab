package esign;

import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;

import com.belretra.generic_client.AbstractB3DClient;
import com.belretra.util.AddressFormat;
import com.belretra.util.ApplicationConfig;

/**
 * The retailer's address, contact and logo for printouts, from the client's
 * configuration (<code>RetailerInfo.*</code>).
 */
public final class RetailerInfo {

    public String company, street, zipCode, city, country, phone, email;

    public RetailerInfo(AbstractB3DClient client) {
        company = ApplicationConfig.getProperty("RetailerInfo.company");
        street = ApplicationConfig.getProperty("RetailerInfo.street");
        zipCode = ApplicationConfig.getProperty("RetailerInfo.zipCode");
        city = ApplicationConfig.getProperty("RetailerInfo.city");
        country = ApplicationConfig.getProperty("RetailerInfo.country");
        phone = ApplicationConfig.getProperty("RetailerInfo.phone");
        email = ApplicationConfig.getProperty("RetailerInfo.email");
    }

    /** @return whether the retailer's own letterhead (his logo) is printed */
    public static boolean hasLetterhead() {
        return getLogo() != null;
    }

    /** @return the logo file <code>RetailerInfo.logo</code>, null if there is none */
    public static Image getLogo() {
        String path = ApplicationConfig.getProperty("RetailerInfo.logo");
        try {
            return path != null && new File(path).isFile() ? ImageIO.read(new File(path)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param multiLine one line per address part, else all in one line
     */
    public final String getAddress(boolean multiLine) {
        AddressFormat format = new AddressFormat();
        format.lineSeparator = multiLine ? "\n" : ", ";
        return format.formatAddressWithEight(null, null, company, null, street, city, zipCode, country);
    }

    public final String getContact() {
        StringBuffer buf = new StringBuffer();
        if (phone != null) {
            buf.append(phone);
        }
        if (email != null) {
            buf.append(buf.length() > 0 ? ", " : "").append(email);
        }
        return buf.toString();
    }
}
