package com.belretra.assortment;

import com.belretra.util.MessageResources;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class EDADeployTool$PropertyMessageResources extends MessageResources
// ------------------------------------------------------------------------
{
    public EDADeployTool$PropertyMessageResources parent;
    public Properties properties;
    
	public EDADeployTool$PropertyMessageResources()
	// --------------------------------------------------------------------
	{
		super(null, true);
	}

    /**
     * Look up and return a message string for the specified key.
     * If the loaded properties contain no message for the key, the
     * parent resources are asked, if there is one.
     *
     * @param locale The Locale for which a message string is requested
     * @param key The message key to look up
     */
	@Override
	public final String lookup(Locale locale, String key)
    // --------------------------------------------------------------------
    {
        String message;
        
		message=(String)properties.get(key);
		if (message==null && parent!=null)
		{
            message=parent.lookup(locale, key);
		}
		
		return message;
    }
    
    public final void load(String resourceFile)
	// --------------------------------------------------------------------
	throws IOException
	{
        InputStream in;
        
        this.properties=new Properties();
        in=null;
        try {
            in=new BufferedInputStream(new FileInputStream(resourceFile));
            this.properties.load(in);
        }
        finally
        {
            if (in!=null) try{in.close();}catch (IOException cause){}
        }
    }
}
