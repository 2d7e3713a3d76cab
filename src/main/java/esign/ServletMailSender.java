package esign;

import com.belretra.util.ApplicationConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A class which will send mail via a remote servlet.
 */

public final class ServletMailSender {

    //
    // Public Methods
    //

    /**
     * Sends mail.
     *
     * @param from Who the mail is from.
     * @param to Recipients of the mail.
     * @param subject Subject of the mail.
     * @param names Attachment names.
     * @param types Attachment types.
     * @param bodyList Attachment bytes.
     *
     * @return Null if no error occured or an error message if one occured.
     */
	public static String sendMail(String from, String to, String subject,
								  String[] names, String[] types, byte[][] bodyList) {
        String errorText = null;

		// initialize
		URL url = null;
		URLConnection urlConnection = null;
		OutputStream outputstream = null;
		InputStream inputstream = null;
		try {

			// validate
			String urlString = ApplicationConfig.getProperty("ServletMailSender.url");
			if (urlString == null) {
				throw new IllegalArgumentException("invalid mail sender url: "+
												   urlString);
			}

			// open connection
			url = new URL(urlString);
			urlConnection = url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setDefaultUseCaches(false);

			// write request
			outputstream = urlConnection.getOutputStream();
			writeInt(1, outputstream);
			byte[] _from = from.getBytes("UTF8");
			writeInt(_from.length, outputstream);
			outputstream.write(_from);
			byte[] _to = to.getBytes("UTF8");
			writeInt(_to.length, outputstream);
			outputstream.write(_to);
			byte[] _subject = subject.getBytes("UTF8");
			writeInt(_subject.length, outputstream);
			outputstream.write(_subject);

			// write attachments, if any
			if (names != null) {
				writeInt(names.length, outputstream);
				for (int i = 0; i < names.length; i++) {
					byte[] _name = names[i].getBytes("UTF8");
					writeInt(_name.length, outputstream);
					outputstream.write(_name);
					byte[] _type = types[i].getBytes("UTF8");
					writeInt(_type.length, outputstream);
					outputstream.write(_type);
					writeInt(bodyList[i].length, outputstream);
					outputstream.write(bodyList[i]);
				}
			}
			outputstream.close();

			// read response; a non-zero status is followed by an error message
			inputstream = urlConnection.getInputStream();
			if (getInt(inputstream) != 0) {
				errorText = new String(readBytes(inputstream), "UTF8");
			}
			inputstream.close();
		}
		catch (Exception e) {
			errorText = ApplicationConfig.getLocalizedString("ServletMailSender.errorText");
		}

        return errorText;

	} // sendMail(String, String, String, String[], String[], byte[][]):String


    //
    // Private Methods
    //

    // writes an int to the output stream
    private static void writeInt(int i, OutputStream out)
		throws IOException {

		out.write(i >>> 24);
		out.write(i >>> 16);
		out.write(i >>> 8);
		out.write(i);

	} // writeInt(int,OutputStream)

	// reads an int from the input stream
	private static int getInt(InputStream in) throws IOException {

		// get bytes
		return in.read() << 24 & 0xff000000 |
			   in.read() << 16 & 0x00ff0000 |
			   in.read() <<  8 & 0x0000ff00 |
			   in.read() <<  0 & 0x000000ff;

	} // getInt(InputStream):int

	// reads a byte array from the input stream; a length of -1 yields null
	private static byte[] readBytes(InputStream in) throws IOException {

		// get length
		int length = getInt(in);
		if (length > 10000000 || length < -1) {
			throw new IOException("Invalid size: "+length+" bytes.");
		}
		if (length < 0) {
			return null;
		}

		// read bytes
		byte[] bytes = new byte[length];
		int offset = 0;
		while (offset < length) {
			int count = in.read(bytes, offset, length - offset);
			if (count == -1) {
				break;
			}
			offset += count;
		}
		if (offset < length) {
			throw new IOException("Could not read full number of bytes. "+
								  "expected "+length+" bytes but could "+
								  "only read "+offset+" bytes!");
		}

		// return
		return bytes;

	} // readBytes(InputStream):byte[]

} // class ServletMailSender
