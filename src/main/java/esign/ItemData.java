package esign;

import com.belretra.util.Utilities;

import java.math.BigDecimal;

public class ItemData {
    public static final BigDecimal HUNDRED = new BigDecimal(100.0);

    public String key = null;
    public String name = null;
    public String description;
    public boolean visible = false;
    public String unit;
    /** Region name */
    public String region;
    public BigDecimal amount;

    /**
     * Copies the content of this item into the given ItemData-object.
     *
     * @param	itemData_ref Reference to the ItemData data object to store the copy in.
     *					Must be initialized, must point to an object.
     */
    public final void copyTo(ItemData itemData_ref) {
        itemData_ref.key = this.key;
        itemData_ref.name = this.name;
        itemData_ref.description = this.description;
        itemData_ref.visible = this.visible;
        itemData_ref.unit = this.unit;
        itemData_ref.region = this.region;
        itemData_ref.amount = this.amount;
    }

    /**
     * Determines if the given ItemData-object has the same content as I do
     *
     * @param	otherItem The other item
     * @return	True for other is identical, false otherwise
     */
    public final boolean isEqualTo(ItemData otherItem) {
        if (otherItem == this)
            return true;
        if (Utilities.equals(key, otherItem.key) &&
            Utilities.equals(name, otherItem.name) &&
            Utilities.equals(description, otherItem.description) &&
            visible == otherItem.visible &&
            Utilities.equals(unit, otherItem.unit) &&
            Utilities.equals(region, otherItem.region) &&
            Utilities.equals(amount, otherItem.amount) )
            return true;
        return false;
    }
}
