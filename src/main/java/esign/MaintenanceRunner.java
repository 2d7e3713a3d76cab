/*
 * Runs optional maintenance steps over an assortment kept by an `AssortmentManager`: backing it up
 * to or restoring it from `backup.eda`, merging gzip-compressed XML configuration files with
 * update files from a `maintenance` folder, activating a license, and importing `.eda` and `.gal`
 * files from a folder. `runTasks` fixes the step order as backup, merge, restore, whatever order
 * the letters come in. Backup, restore and import share one manager, created lazily by
 * `initAssortmentManager`, which also swaps the global `ApplicationConfig.instance`.
 * `activateLicense` and the merge helper work directly on configuration files.
 * `scanLocalizedFiles` groups folder entries by base name, with any `_ll` or `_ll_CC` suffix
 * removed.
 */
package esign;

import com.belretra.assortment.AssortmentManager;
import com.belretra.assortment.action.EditInteriorManagerAction;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.ApplicationConfigBuilder;
import com.belretra.util.XMLMerger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Runs maintenance tasks: assortment backup and restore, merging of
 * configuration files, license activation and imports from a folder.
 */
public final class MaintenanceRunner
    {
    ////////////////////

    /**
     * Runs maintenance tasks.
     *
     * @param steps tasks to run described by sequence of characters
     * (case insensitive).
     * B: backup assortment
     * U: merge maintenance configuration files
     * A: restore assortment
     * @return true if all tasks ran successfully
     */
    public final boolean runTasks(String steps)
        {
        // The letters are matched case-insensitively, so "BA" and "ba" both run backup and then
        // restore; unknown letters are ignored. The argument must not be null.
        steps = steps.toLowerCase();

        boolean success;

        // With no "b" the result starts as true, so later steps still run; once a step fails, no
        // later step runs.
        success = true;

        // Back up the assortment
        if (steps.indexOf("b") != -1)
            success = backupAssortment();

        // Merge the maintenance configuration files
        if (success && steps.indexOf("u") != -1)
            success = mergeMaintenanceFiles();

        // Restore the assortment
        if (success && steps.indexOf("a") != -1)
            success = restoreAssortment();

        return success;
        }


    private boolean backupAssortment()
        {
        return backupOrRestore(false);
        }

    /**
     * The current global configuration is kept in `config` before the global instance is replaced
     * by a fresh one loaded with the "AssortmentManager" settings. The manager is then built from
     * the kept configuration, not from the fresh global one.
     */
    private void initAssortmentManager()
        {
        config = ApplicationConfig.instance;
        ApplicationConfig.instance = new ApplicationConfig();

        new ApplicationConfigBuilder();
        // Load the assortment manager settings into a fresh configuration
        ApplicationConfigBuilder.loadConfiguration(ApplicationConfig.instance, "AssortmentManager");
        assortmentManager = new AssortmentManager(config, true);
        }

    /**
     * Shared by backup and restore; both use the same file name, resolved against the working
     * directory, so a restore reads what a backup in the same directory wrote.
     */
    private boolean backupOrRestore(boolean restore)
        {
        boolean success;

        success = true;
        if (assortmentManager == null)
            {
            initAssortmentManager();
            }

        File file;

        file = new File("backup.eda");
        if (restore)
            {
            // On restore the tables are resorted and the file imported first; only the result of
            // the final save decides success.
            assortmentManager.resortTables();
            assortmentManager.importParquet(file);
            success = assortmentManager.saveWithPrompts(false);
            }
        else
            {
            success = AssortmentManager.exportEda(file);
            }

        return success;
        }

    private boolean mergeMaintenanceFiles()
        {
        boolean success;

        // Merge any updated config settings
        success = this.mergeClientAndAssortmentConfigs();

        return success;
        }

    /**
     * Both configuration files are merged on every call: the second call comes before `&&
     * success`, so a failed first merge does not skip it, and the result is false if either merge
     * failed.
     */
    private boolean mergeClientAndAssortmentConfigs()
        {
        boolean success;
        String configPath;
        String xmlPath;

        configPath = AppFolders.resolvePath(35, "config/ParkettstudioClient.xdat");
        xmlPath = "maintenance/ParkettstudioClient.xml";
        success = mergeXmlConfig(configPath, xmlPath);

        configPath = AppFolders.resolvePath(35, "config/AssortmentManager.xdat");
        xmlPath = "maintenance/AssortmentManager.xml";
        success = mergeXmlConfig(configPath, xmlPath) && success;

        return success;
        }

    /**
     * A missing update file is not an error: nothing is merged and the result is true.
     */
    private static boolean mergeXmlConfig(String configPath, String updatePath)
        {
        boolean success;

        success = true;

        // Check if the update file exists
        if (new File(updatePath).exists())
            {
            try
                {
                GZIPInputStream gzipIn;

                FileInputStream fileIn;
                XMLMerger merger;

                // The whole compressed configuration is read into the merger and its stream closed
                // before the same path is opened for writing, because opening the
                // `FileOutputStream` truncates the file.
                fileIn = new FileInputStream(configPath);
                gzipIn = new GZIPInputStream(fileIn);
                merger = new XMLMerger(gzipIn);
                gzipIn.close();

                merger.mergeFile(updatePath);

                // Save the new file
                FileOutputStream fileOut;
                GZIPOutputStream gzipOut;

                fileOut = new FileOutputStream(configPath);
                gzipOut = new GZIPOutputStream(fileOut);
                merger.save(gzipOut);
                // Closing the gzip stream writes the gzip trailer; without it the saved
                // configuration would be incomplete.
                gzipOut.close();
                }
            catch (Exception e)
                {
                // Any failure while reading, merging or writing is printed and reported as false;
                // the configuration file may already have been truncated if writing had started.
                e.printStackTrace();
                success = false;
                }
            }

        return success;
        }

    private boolean restoreAssortment()
        {
        boolean success;

        success = backupOrRestore(true);

        return success;
        }

    /**
     * Tries to activate the application with the given activation number.
     *
     * @return the activation number if it was accepted, -1 if the
     * configuration could not be loaded, else the activation status
     * reported by the license checker
     */
    public static int activateLicense(String activationNumber)
        {
        int result;
        ApplicationConfig config;
        LicenseChecker checker;

        config = new ApplicationConfig();
        if (!config.load(AppFolders.resolvePath(35, "config/ParkettstudioClient.xdat")))
            return -1;

        checker = new LicenseChecker();
        // -1 marks "no usable number": a null or non-numeric argument leaves it at -1, and so does
        // the literal "-1". In all those cases the checker's status is returned instead.
        result = -1;
        // Try any argument as an activation number
        if (activationNumber != null)
            {
            try
                {
                result = Integer.parseInt(activationNumber);
                }
            catch (NumberFormatException e)
                {
                }
            }

        // Example: "1234" parses to 1234; if the checker accepts it, the configuration is saved,
        // `license.exw` is deleted and 1234 is returned.
        if (result != -1 && checker.activate(config, result))
            {
            // Save the activated configuration
            config.save(AppFolders.resolvePath(35, "config/ParkettstudioClient.xdat"));

            // Delete the old license file
            File file;

            file = new File(AppFolders.resolvePath(35, "license.exw"));
            file.delete();
            }
        else
            result = checker.getActivationStatus(config);

        return result;
        }

    public final boolean importFromFolder(String path)
        {
        boolean success;

        // A null or empty path means nothing to import and counts as success.
        if (path == null || path.length() == 0)
            return true;

        success = true;

        File folder;
        HashMap names;

        folder = new File(path);

        // The map keys are base names with extension and locale suffix removed, so `floor_de.eda`
        // and `floor_fr.eda` are one entry; `getLocalizedFile` then picks a file for that base
        // name using the manager's locale.
        names = scanLocalizedFiles(folder, ".eda");
        // A null result (path is not a readable directory) or an empty one skips this pass.
        if (names != null && names.size() > 0)
            {
            boolean hasChanges;
            File file;

            hasChanges = false;
            if (assortmentManager == null)
                initAssortmentManager();

            Locale locale;

            locale = assortmentManager.locale;

            Map.Entry entry;
            String name;
            Iterator entryIter;
            String pathName;

            entry = null;
            entryIter = names.entrySet().iterator();
            while(entryIter.hasNext())
                {
                entry = (Map.Entry) entryIter.next();
                name = (String) entry.getKey();

                pathName = path + "/" + name;

                file = ApplicationConfig.getLocalizedFile(pathName, "eda", locale, null);
                if (file != null)
                    {
                    hasChanges = true;
                    assortmentManager.importParquet(file);
                    }
                }
            // Currency is reapplied and textures saved only if at least one `.eda` file was
            // imported; this pass never changes the result.
            if (hasChanges)
                {
                assortmentManager.applyCurrency(false);
                AssortmentManager.saveTextures();
                }
            }

        names = scanLocalizedFiles(folder, ".gal");
        if (names != null && names.size() > 0)
            {
            if (assortmentManager == null)
                initAssortmentManager();

            Locale locale;

            locale = assortmentManager.locale;

            ArrayList files;

            // `.gal` files are collected first so that they are imported in a single call on one
            // loaded interior.
            files = new ArrayList();

            Map.Entry entry;
            String name;
            Iterator entryIter;
            File file;
            String pathName;

            entry = null;
            entryIter = names.entrySet().iterator();
            while(entryIter.hasNext())
                {
                entry = (Map.Entry) entryIter.next();
                name = (String) entry.getKey();

                pathName = path + "/" + name;

                file = ApplicationConfig.getLocalizedFile(pathName, "gal", locale, null);
                if (file != null)
                    {
                    files.add(file);
                    }
                }
            if (files.size() > 0)
                {
                InteriorManager interiorManager;

                EditInteriorManagerAction action;

                action = new EditInteriorManagerAction();
                interiorManager = action.loadInterior(assortmentManager);
                // If the interior cannot be loaded the method returns false at once, skipping the
                // rest of the import.
                if (interiorManager == null)
                    return false;

                File[] fileArray;

                fileArray = new File[files.size()];
                files.toArray(fileArray);

                // `files` is replaced by the list the import returns; the interior is saved only
                // when that list is non-empty.
                files = EditInteriorManagerAction.importInteriorFiles(interiorManager, fileArray);
                if (files.size() > 0)
                    {
                    try
                        {
                        interiorManager.save();
                        }
                    catch (IOException e)
                        {
                        e.printStackTrace();
                        success = false;
                        }
                    }
                }
            }

        return success;
        }

    /**
     * Maps each base name to an `ArrayList` of the locales found for it, with null for a file
     * without a recognised locale suffix. Returns null when `listFiles` returns null, which
     * happens when the folder is not a directory or cannot be read.
     */
    private static HashMap scanLocalizedFiles(File folder, String extension)
        {
        extension = extension.toLowerCase();

        File[] files;

        files = folder.listFiles();
        if (files == null)
            return null;

        HashMap names;

        names =  new HashMap();

        File file;
        String name;
        int index;
        String code;

        for (int i = 0; i < files.length; i++)
            {
            file = files[i];
            name = file.getName();

            if (!name.toLowerCase().endsWith(extension))
                continue;

            // The extension is matched case-insensitively and removed before the suffix is parsed.
            name = name.substring(0, name.length() - extension.length());

            int languageIndex;
            int countyIndex;

            languageIndex = -1;
            countyIndex = -1;
            index = name.length() - 1;
            // Try to extract a trailing 2 letter code
            int separator;

            separator = name.lastIndexOf('_', index);
            // Only a suffix of exactly two characters after the last underscore is considered.
            if (separator != -1 && separator == name.length() - 3)
                {
                code = name.substring(separator + 1, separator + 3);
                index = separator - 1;
                // Try to extract a 2 letter language code before it
                int languageSeparator;

                languageSeparator = name.lastIndexOf('_', index);

                // Example `floor_de_CH`: length 11, the last underscore is at 8 (11-3), so the
                // code is "CH"; the previous underscore is at 5 (11-6), so the language candidate
                // is "de". Both are valid, so the language starts at 5 and the country at 8.
                if (languageSeparator != -1 && languageSeparator == name.length() - 6)
                    {
                    String languageCode;

                    languageCode = name.substring(languageSeparator + 1, languageSeparator + 3);
                    if (isLanguageCode(languageCode) && isCountryCode(code))
                        {
                        languageIndex = languageSeparator;
                        countyIndex = languageSeparator + 3;
                        }
                    else if (isLanguageCode(code))
                        {
                        languageIndex = index + 1;
                        }
                    }
                else
                    {
                    // Check for language code only
                    if (isLanguageCode(code))
                        {
                        // Example `floor_de`: the separator is at 5 and there is no underscore
                        // before it, so "de" is accepted as a language and the language starts at
                        // 5.
                        languageIndex = index + 1;
                        }
                    }
                }

            Locale locale;
            String baseName;

            locale = null;
            // Extract the locale
            if (languageIndex != -1)
                {
                // For `floor_de_CH` this gives base name "floor", language "de" and country "CH".
                // Without a country the country is empty.
                baseName = name.substring(0, languageIndex);
                code = name.substring(languageIndex + 1, languageIndex + 3);
                String country;

                country = "";
                if (countyIndex != -1)
                    country = name.substring(countyIndex + 1, countyIndex + 3);

                locale = new Locale(code, country);
                }
            else
                {
                baseName = name;
                }

            ArrayList fileNameLocales;

            fileNameLocales = (ArrayList) names.get(baseName);
            if (fileNameLocales == null)
                {
                fileNameLocales = new ArrayList();
                names.put(baseName, fileNameLocales);
                }
            fileNameLocales.add(locale);
            }

        return names;
        }

    /**
     * The ISO language codes are collected into a shared set on the first call and reused
     * afterwards. The lookup is case-sensitive and the JDK codes are lower case, so "DE" is not
     * accepted as a language.
     */
    private static boolean isLanguageCode(String code)
        {
        if (isoLanguages == null)
            {
            String[] languages;

            languages = Locale.getISOLanguages();
            isoLanguages = new HashSet(languages.length);
            for (int i = languages.length - 1; i >= 0; i--)
                isoLanguages.add(languages[i]);
            }

        return isoLanguages.contains(code);
        }

    /**
     * Same lazy cache for country codes. The JDK returns these in upper case, so "ch" is not
     * accepted as a country.
     */
    private static boolean isCountryCode(String code)
        {
        if (isoCountries == null)
            {
            String[] countries;

            countries = Locale.getISOCountries();
            isoCountries = new HashSet(countries.length);
            for (int i = countries.length - 1; i >= 0; i--)
                isoCountries.add(countries[i]);
            }

        return isoCountries.contains(code);
        }

    ////////////////////
    // Construction and life
    
    public MaintenanceRunner()
        {
        }

    ////////////////////
    // Variables

    private AssortmentManager assortmentManager;

    /**
     * The global `ApplicationConfig` that was in place before `initAssortmentManager` replaced it;
     * this is the configuration handed to the manager.
     */
    private ApplicationConfig config;

    ////////////////////
    // Class variables
    
    public static HashSet isoLanguages;
    /**
     * Filled on the first call of `isCountryCode`; null until then.
     */
    public static HashSet isoCountries;
    }
