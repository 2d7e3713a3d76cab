package com.belretra.parquet.pattern;

import java.io.File;

public interface InstallableItem {
	String getKey();

	Object getData();

	double getDepth();

	double getHeight();

	double getLength();

	double getWidth();

	String getUnitName();

	String[] getFilePaths(File documentFile);

	int getAlignment();

	int getPosition();

	/** The catalogue product behind the item, or null. */
	Object getProduct();

	/** Longest and shortest length of items of varying length (both getLength() otherwise). */
	double getMaxLength();

	double getMinLength();

	/** The surface finish, or null. */
	String getSurface();
}
