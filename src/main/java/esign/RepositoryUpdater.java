/*
 * Applies an update archive to the local repository data. loadUpdateRepository requires the
 * archive's RequestKey to equal the key stored in licenseRequest.dat; if the archive's data entry
 * carries a higher Version than the configured one, it extracts that entry to the data file, then
 * copies settings from the update properties into ApplicationConfig. Every lookup calls
 * findZipEntry again because each returned stream is consumed by its reader. The shared properties
 * field collects values first from repository.cfg and then from the update properties. The outcome
 * is recorded as Repository.restartMode: "module" on success and "none" on any exception.
 */
package esign;

import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class RepositoryUpdater
{
	/**
	 * Any read failure is logged instead of thrown, so the caller always receives a string, and a
	 * missing file then fails the key comparison.
	 */
	private static String readLicenseRequestKey()
	{
		String requestKey="";
		try
		{
			
			String path=AppFolders.resolvePath(35,"licenseRequest.dat");
			FileInputStream in=new FileInputStream(path);
			byte[] b=Utilities.readAllBytes((InputStream)in);
			in.close();
			
			requestKey=new String(b);
		}
		catch(Exception e)
		{
			String msg="can not find: "+AppFolders.resolvePath(35,"licenseRequest.dat");
			Log.log(16L,msg);
		}		
		return requestKey;
	}

	/**
	 * Shared by hasNewerVersion and loadUpdateRepository and never cleared, so Properties.load
	 * merges keys across calls and later loads overwrite earlier values.
	 */
	public Properties properties=new Properties();

	public RepositoryUpdater()
	{
		new Vector();
		new ProductDataStore();
	}


	/**
	 * Returns false and sets restartMode to "none" when anything throws, including a missing
	 * RequestKey, which raises a NullPointerException from equals.
	 */
	public final boolean loadUpdateRepository(File updateFile)
	{
		String msg="";
		updateFile.getAbsolutePath();
		try
		{
		  InputStream propertyStream=null;
		  Properties updateProperties=new Properties();
		  updateProperties.load(findZipEntry(updateFile,RepositoryFiles.UPDATE_PROPERTIES));
		  if(!updateProperties.getProperty("RequestKey").equals(readLicenseRequestKey()))
		  {
		    throw new Exception("Invalid RequestKey!");
		  }
		  ZipInputStream zin;
		  // A null stream means the archive has no data entry, so no version check or checkout
		  // takes place.
		  if((zin = findZipEntry(updateFile,RepositoryFiles.DATA_FILE)) != null)
		    if(hasNewerVersion(zin))
		    {
		      // hasNewerVersion consumed the previous stream, so the entry is located again before
		      // extraction.
		      zin = findZipEntry(updateFile,RepositoryFiles.DATA_FILE);
		      checkoutDataFile(RepositoryFiles.DATA_FILE,zin);
		      // At this point Version comes from repository.cfg read by hasNewerVersion, before
		      // the update properties are merged in.
		      ApplicationConfig.setProperty("Repository.Version",properties.getProperty("Version"));
		    }
		    // The unbraced if above covers only the version check and checkout; every step from
		    // here runs even when the archive has no data entry.
		    propertyStream = findZipEntry(updateFile,RepositoryFiles.UPDATE_PROPERTIES);
		    properties.load(propertyStream);
		    ApplicationConfig.setProperty("Repository.defaultUnitArray",properties.getProperty("defaultUnitArray"));
		    ApplicationConfig.setProperty("Repository.rln",properties.getProperty("Rln"));			
		    Log.info("version: "+properties.getProperty("Version"));
		    Log.info("rln: "+properties.getProperty("Rln"));
		    Log.info("defaultUnitArray:"+properties.getProperty("defaultUnitArray"));
		                
		    boolean isValidUpdateRequestKey=properties.getProperty("RequestKey").equals(readLicenseRequestKey());
		    Log.info("RequestKey of update file is valid: "+isValidUpdateRequestKey);
		    if(!isValidUpdateRequestKey)
		    {
				 throw new Exception("Invalid RequestKey!");
    	 }
    }
    catch(Exception e)
    {
       e.printStackTrace();
       msg=e.getMessage();
       Log.error(msg);
       // Marks that no restart is required because nothing was fully applied; note that a checkout
       // may already have been written before a later step failed.
       ApplicationConfig.setProperty("Repository.restartMode","none");
                        
				return false;
			}
		
  	ApplicationConfig.setProperty("Repository.restartMode","module");
		return true;
	}


	/**
	 * The data entry is itself a zip archive; its repository.cfg is loaded into properties and its
	 * Version is compared with the configured Repository.Version.
	 */
	private boolean hasNewerVersion(ZipInputStream zin) throws Exception
	{
		ZipInputStream aZin=new ZipInputStream(zin);
		for(ZipEntry ze; (ze=aZin.getNextEntry()) != null;)
      if(ze.getName().equals("repository.cfg"))
      {
        Log.info("Reading update repository configuration");
        properties.load(aZin);
      }

    String updateVersion=properties.getProperty("Version");
    Log.info("Update repository version: "+updateVersion);
  
    File repData=new File(RepositoryFiles.DATA_FILE);
    // With no local data file, or no recorded version, the update always counts as newer.
    if(repData.exists())
    {
      try
      {
        String currentVersion=ApplicationConfig.getProperty("Repository.Version");
        Log.info("Current repository version: "+currentVersion);
        if(currentVersion != null)
        {
          // Equal or lower update versions are rejected: current "5" against update "7" compares 5
          // >= 7, which is false, so the method returns true.
          if(Integer.parseInt(currentVersion) >= Integer.parseInt(updateVersion))
            return false;
        }
      }
      catch(NumberFormatException nfe)
      {
		// A non-numeric or missing version on either side resets the recorded version to "1" and
		// skips the update.
		Log.log(16L,"Unvalid " +"number format of repository version. Setting default 1");
        ApplicationConfig.setProperty("Repository.Version","1");
			return false;
      }
    }

		return true;
	}

	/**
	 * Checkout data file from update file
	 * @param dataFileName
	 * @param zin
	 */
	private static synchronized void checkoutDataFile(String dataFileName,ZipInputStream zin)
	{
		try
		{
			Log.info("RepositoryManager: Checkout data file: " + dataFileName);
      
			// The entry bytes overwrite the file at that path; failures are rethrown as
			// RuntimeException, which the caller's catch(Exception) handles, and the static
			// synchronized method lets only one checkout run at a time.
			FileOutputStream fout = new FileOutputStream(dataFileName);
			byte[] b=Utilities.readAllBytes(zin);
			fout.write(b);
			fout.flush();
			fout.close();
		}
		catch (Exception ex)
		{
			Log.debug(ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Loads the whole archive into memory and advances a fresh ZipInputStream to the named entry,
	 * so the returned stream reads only that entry's contents; it returns null if no entry
	 * matches.
	 */
	private static ZipInputStream findZipEntry(File updateFile,String entryName) throws Exception
	{
		Log.debug("trying to find entryName:"+entryName+" in file: "+updateFile.getName());

		FileInputStream in=new FileInputStream(updateFile);
		byte[] b=Utilities.readAllBytes(in);
		in.close();

		ByteArrayInputStream bin=new ByteArrayInputStream(b);
		ZipInputStream zin = new ZipInputStream(bin);

    for(ZipEntry ze; (ze = zin.getNextEntry()) != null;)
      if(ze.getName().equals(entryName))
      {
			// Closing a ByteArrayInputStream has no effect, so the returned stream stays readable.
			bin.close();
			Log.debug("entryName: "+entryName+" found in : "+updateFile.getName());
			return zin;
		}
		else
		Log.debug("entryName: "+ze.getName()+" not found in : "+updateFile.getName());
		Log.debug("returning null");
		bin.close();

		// Callers passing this null to Properties.load get a NullPointerException, which
		// loadUpdateRepository's catch turns into a false result.
		return null;
	}
}
