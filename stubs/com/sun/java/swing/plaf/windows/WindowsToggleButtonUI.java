// Stands in for the JDK's Windows look-and-feel class com.sun.java.swing.plaf.windows.WindowsToggleButtonUI
// (not exported/available off Windows): the Basic toggle button UI.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicToggleButtonUI;

public class WindowsToggleButtonUI extends BasicToggleButtonUI {
}
