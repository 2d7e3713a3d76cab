package esign;

import java.util.ArrayList;

public class VersionInfo {

	public String name;

	/**
	 * version number of the product.
	 */
	public String version;


	public VersionInfo() {
		new ArrayList<>();
		name = "Unknown";
		version = "1.0";
	}

	/**
	 * Query whether the product is compatible with a specified version
	 * param version The version to verify that the product can support
	 * return true if the particular version is supported, false if not
	 */
	public static boolean versionSupported(String version)
	{
		// A null, empty or leading-dot string keeps major 1 and is supported.
		int majorVersion = 1;

		if (version != null && version.length() > 0) {
			int index = version.indexOf('.');
			if( index < 0 ) index = version.length();
			if( index > 0 ) majorVersion = Integer.parseInt( version.substring(0,index) );
			// The minor part is parsed only to throw NumberFormatException on non-numeric input.
			// "2.0" is rejected and "0.9" is accepted.
			if( ++index < version.length() ) { int end = version.indexOf('.', index); Integer.parseInt( version.substring(index, end < 0 ? version.length() : end) ); }
        }

		// only major versions up to 1 are supported
		if( majorVersion <= 1 ) return true;
		else return false;
	}
}
