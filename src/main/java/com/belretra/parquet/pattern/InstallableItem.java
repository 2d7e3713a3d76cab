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
}
