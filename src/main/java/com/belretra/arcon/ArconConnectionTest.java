/*
 * Opens a small Swing window whose left button loads the native library and opens the connection,
 * and whose right button closes the connection and ends the process.
 */
package com.belretra.arcon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class ArconConnectionTest extends JFrame {
	public ArconConnection arcon=new ArconConnection(null);
	public ArconConnectionTest() {
		getContentPane().setLayout(new java.awt.BorderLayout());
		JButton connect = new JButton("connect");
		connect.addActionListener(new ActionListener(){
			@Override
			public final void actionPerformed(ActionEvent e){
				// The returned flag is not checked here, so a failed library load only shows in
				// the console message.
				arcon.openConnection();
			}
		});
		getContentPane().add(connect, BorderLayout.WEST);
		JButton close = new JButton("close");
		close.addActionListener(new ActionListener(){
			@Override
			public final void actionPerformed(ActionEvent e){
				arcon.closeConnection();
				// Closing first means the native side is told before the JVM exits.
				System.exit(0);
			}
		});
		getContentPane().add(close, BorderLayout.EAST);
		pack();
		setVisible(true);
	}
  
	public static void main(String[] args) {
		new ArconConnectionTest();
	}
}
