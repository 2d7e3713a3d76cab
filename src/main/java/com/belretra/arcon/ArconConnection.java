package com.belretra.arcon;

public class ArconConnection {
    public boolean m_connectionOpen;
    private ArconObserver observer; 
	
	/** Creates a new instance of ArconConnection */
	public ArconConnection(ArconObserver obs) {
		m_connectionOpen = false;
    observer = obs;
	}
	
	public boolean openConnection(){
			boolean libraryLoaded = true;
	
			if (m_connectionOpen)
				libraryLoaded = false;
	
			// Step 1: Bibliothek laden
			try
			{
					System.loadLibrary ("ArConnection");
			}
			catch (UnsatisfiedLinkError e)
			{
					System.out.println("couldn't load ArConnection.dll: " + e.getMessage());
					libraryLoaded = false;// Lib. konnte nicht geladen werden
			}
	
			// Step 2: Verbindungsaufbau 
			if (libraryLoaded){
					m_connectionOpen = initConnection();
			}
	
			return libraryLoaded;
	}
	
	public void closeConnection(){
			// Step 1: ArCon Verbindung schließen
			if (m_connectionOpen)
					applicationClosing();
	
			//Step 2: Variable anpassen
			m_connectionOpen = false;
	}
	
	public boolean isConnectionOpen(){
			return m_connectionOpen;
	}
	
  
	private native boolean initConnection ();
	/*
		Verbindungsaufbau zu ArCon...
		Gibt true, wenn es geklappt hat, sonst false zurück.
	*/
	
	private native void applicationClosing ();
	/*
    Verabschiede dene Applikation von ArCon...
	*/ 
  
  // Callback
  public boolean showApplication(int bShow){
    return observer.showApplication(bShow != 0);
  }
  
  public boolean notifyArConExit(){
      return observer.processArConExit();
  }

  public boolean processArea(ArconData t, boolean bExport){
      return observer.processArConArea(t, bExport);
  }
  
}
