// Stands in for the JDK's Windows look-and-feel class com.sun.java.swing.plaf.windows.WindowsComboBoxUI
// (not exported/available off Windows): the Basic combo box UI.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI {
}
