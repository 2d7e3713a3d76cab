/*
 * Main frame whose close button routes through the application: the window closes only if
 * confirmClose approves, and then the application exits. setToolBar places a toolbar above a
 * separator at the top of the content pane.
 */
package com.belretra.assortment;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class AssortmentFrame extends JFrame {

	public JToolBar toolBar;


	public AssortmentFrame(String title) {
		super(title);

		// Without DO_NOTHING the window would close even when confirmClose refuses.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		this.addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				DefaultAssortmentApp app;
				if ((app = DefaultAssortmentApp.instance).confirmClose()) {
					app.exitApplication();
				}
			}
		});
	}


	/**
	 * A null toolbar is ignored and keeps the old field; ActionBuilder reads toolBar, so this must
	 * be called before buildUi.
	 */
	public final void setToolBar(JToolBar toolbar) {
		if (toolbar != null) {
			this.toolBar = toolbar;
			final JPanel toolbarPanel = new JPanel(new BorderLayout(0, 0));
			toolbarPanel.add(toolbar, BorderLayout.NORTH);
			final JSeparator toolbarSeparator = new JSeparator();
			toolbarPanel.add(toolbarSeparator, BorderLayout.SOUTH);
			getContentPane().add(toolbarPanel, BorderLayout.NORTH);
		}
	}

}
