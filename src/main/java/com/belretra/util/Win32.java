package com.belretra.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
* Access to the Windows shell folders and the system volume serial number.
* Without the native Windows library this class reads the same facts from
* the environment: on Windows the known folder variables and the "vol"
* command, elsewhere /opt, /var/opt and /etc/machine-id.
*/

public class Win32 {

  private static final boolean WINDOWS = File.separatorChar == '\\';

  private static Win32 instance = new Win32();

  public static Win32 getInstance() {
    return instance;
  }

  /**
  * Returns the path of the shell folder with the given CSIDL
  * (35: common application data, 38: program files).
  */

  public static String getShellFolderPath(int csidl) {
    switch (csidl) {
      case 35:
        return WINDOWS ? System.getenv("ProgramData") : "/var/opt";
      case 38:
        return WINDOWS ? System.getenv("ProgramFiles") : "/opt";
      default:
        throw new IllegalArgumentException("unknown folder id " + csidl);
    }
  }

  /**
  * Stores the serial number of the system volume in serialNumber[0].
  * @return false if it can't be read
  */

  public boolean getVolumeInformation(int[] serialNumber) {
    try {
      String s;
      if (WINDOWS) {
        s = new String(new ProcessBuilder("cmd.exe", "/C", "vol", "C:").start().getInputStream().readAllBytes());
        s = s.substring(s.lastIndexOf(' ') + 1).replace("-", "");
      }
      else
        s = new String(Files.readAllBytes(Paths.get("/etc/machine-id")));
      serialNumber[0] = (int)Long.parseLong(s.trim().substring(0, 8), 16);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }
}
