/*
 * Builds a machine identifier for the current operating system and checks a license file against
 * it. On Linux the identifier is the block count of the first disk in /proc/partitions, and on
 * macOS it is part of the en0 hardware address. On Windows it is the volume serial, taken through
 * Win32 or parsed from a "dir c:\" listing. checkLicense unescapes the license file with
 * decodeRequestText, runs decode three times and requires the text to start with that identifier.
 * When the file is missing or does not match, the identifier is run through encode and
 * encodeRequestText and saved as a request file. A successful check fills startCode, endCode,
 * signature and checksum.
 */
package com.belretra.license;

import com.belretra.util.AppFolders;
import com.belretra.util.Utilities;
import com.belretra.util.Win32;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseCheck
{
    /**
     * Four lowercase base-36 characters for the license start date, or null when the license
     * carries no custom data; endCode is filled the same way from the next four characters.
     */
    public static String startCode;
    public static String endCode;

    /**
     * The four characters just before the last four of the decoded license text; checksum holds
     * the last four. checkLicense only stores them.
     */
    public static String signature;
    public static String checksum;

    /**
     * A character's index in this string is its digit value, so 'a' is 10 and 'z' is 35; parseDate
     * uses it for the month and the day.
     */
    private static String base36Digits = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * One formatter is shared by every parseDate call; the two-digit year pattern means a code
     * only names the year by its last two digits.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

    // return the computer id
    private synchronized static String getInfo()
    {
        String s = null;
        try
        {
            String fileName;
            int OS;
            // Any name that contains neither "linux" nor "win" is handled as macOS.
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.indexOf("linux") >= 0)
                OS = Linux;
            else if (osName.indexOf("win") >= 0)
                OS = Windows;
            else
                OS = MacOS;

            Runtime runtime = Runtime.getRuntime();
            fileName = "tmp48592";
            // The scratch file is resolved against the working directory; if it exists but cannot
            // be written, no identifier is built.
            File file = new File(fileName).getAbsoluteFile();
            if (file.exists() && !file.canWrite()) { return null; }

            // builds the command whose output contains the machine id
            String fiProgrammLocation = null;
            switch (OS) {
                case Linux:
                    fiProgrammLocation = "cat /proc/partitions";
                    break;
                case MacOS:
                    File fiCommand;
                    fiProgrammLocation = null;
                    String[] fiProgrammLocationList =
                            new String[] {"/usr/bin/ifconfig","/sbin/ifconfig","/bin/ifconfig","/usr/sbin/ifconfig"};
                    // The loop does not break, so when several paths exist the last one in the
                    // list is used.
                    for(int i=0;i<fiProgrammLocationList.length;i++)
                        if((fiCommand=new File(fiProgrammLocationList[i]).getAbsoluteFile()).exists())
                            fiProgrammLocation=fiProgrammLocationList[i]+" en0";
                    break;
                case Windows:
                    fiProgrammLocation = "cmd.exe";
                    // Windows ME, 98 and 95 use command.com instead of cmd.exe
                    if ((osName.indexOf("me") > 0) || (osName.indexOf("98") > 0) || (osName.indexOf("95") > 0)) {
                        fiProgrammLocation = "command.com";
                    }
                    // The string is split on spaces by Runtime.exec, so the redirect reaches cmd
                    // /C, which writes the listing into the scratch file.
                    fiProgrammLocation += " /C dir c:\\ > " + fileName;
                    // The native serial is tried first; when it returns a value, no process is
                    // started and the branch that parses the listing is skipped.
                    s= getVolumeSerial();
                    if(s==null)
                        System.out.println("stage 2");
                    break;
            }
            Process process= null;
            if(s==null)
            {
                // On Linux and macOS s is still null here, so a process is always started for
                // them.
                process = runtime.exec(fiProgrammLocation);
                // Give the process some time to finish writing
                Thread.sleep(500);
            }

            if (OS==Linux)
            {
                s = readAll(process.getInputStream());

                // the size of the first disk: "hda" on old machines, else the first device listed
                String disk = s.indexOf("hda") >= 0 ? "hda" : s.trim().split("\\s+")[7];
                // Takes the ten characters right before the device name, which hold its
                // right-aligned block count; spaces in the padding later become dashes at the
                // return.
                s = s.substring(s.indexOf(disk)-10,s.indexOf(disk));
                System.out.println(s);
            }
            else if (OS==MacOS)
            {
                s = readAll(process.getInputStream());
                s = replace(s,":","");
                // Once the colons are removed, this takes the ten characters after "ether": for
                // "ether 00:1a:2b:3c:4d:5e" it gives " 001a2b3c4", which is returned as
                // "-001A2B3C4".
                s = s.substring(s.indexOf("ether")+5,s.indexOf("ether")+15);
            }
            else if (s==null)
            {

                // Polls until the redirected listing appears and is readable, then waits a little
                // longer so that writing can finish.
                while (!file.exists() || !file.canRead())
                    Thread.sleep(200);

                Thread.sleep(500);

                s = readAll(new FileInputStream(file));
                // A line such as "Volume Serial Number is 1A2B-3C4D" yields "1A2B-3C4D".
                s = extractMachineId(s);
            }
            file.delete();
        }
        catch (Exception exception)
        {
        }
        // Spaces become dashes and letters uppercase, so ids from all three branches compare
        // case-blind against the uppercased license text.
        return s.replace(' ', '-').toUpperCase();
    }

    /**
     * Formats the native volume serial as eight hex digits with a dash, zero-padded on the left,
     * or returns null if Win32 is missing or the call fails.
     */
    private static String getVolumeSerial(){
        String volumeSerial = null;
        try
        {
            Win32 win32 = Win32.getInstance();
            if(win32 != null)
            {
                int[] serialNumber = new int[1];
                if(win32.getVolumeInformation(serialNumber))
                {
                    volumeSerial = Integer.toHexString(serialNumber[0]);

                    char[] fullSerialNumber = new char[9];
                    for(int j=0; j < fullSerialNumber.length; j++)
                        fullSerialNumber[j] = '0';
                    fullSerialNumber[4] = '-';

                    int k = fullSerialNumber.length - 1;
                    // Fills from the right and jumps over the dash at index 4. For hex "1a2b3c",
                    // the characters c,3,b,2 go to indexes 8 to 5, and a,1 go to 3 and 2, which
                    // gives "001A-2B3C".
                    for(int j=volumeSerial.length()-1; j >= 0; j--)
                    {
                        fullSerialNumber[k] = volumeSerial.charAt(j);
                        k--;
                        if(k == 4)
                            k--;
                    }

                    volumeSerial = new String(fullSerialNumber).toUpperCase();
                }
            }
        }
        catch(Throwable t)
        {
            System.out.println(t.getMessage());
        }

        return volumeSerial;
    }

    private static String readAll(InputStream stream) throws IOException {
        // Lines are joined without separators, and the loop first appends the empty starting value
        // of line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String s="";
        String line = "";
        while(line != null)
        {
            s = s + line;
            line = reader.readLine();
        }
        reader.close();
        return s;
    }

    /**
     * checks if a valid license file for this install and computer exists.
     * @return true if file is valid, false if no file exists or file is expired or corrupt
     */
    public static boolean checkLicense()
    {
        try
        {
            // The license file is found through AppFolders and uses the same folder as the request
            // file.
            File file = new File(AppFolders.resolvePath(35, "license.exw")).getAbsoluteFile();
            if (!file.exists())
            {
                // With no license file, a request is written for this machine and the check fails.
                String computerId = getInfo();
                writeLicenseRequest(computerId);
                return false;
            }
            // Get the computer ID
            String computerId = getInfo();
            if(computerId == null || computerId.length()==0) return false;

            FileInputStream in = new FileInputStream(file);
            byte[] data = Utilities.readAllBytes(in);
            // Uppercased before unescaping because the escape codes and the shift alphabet both
            // use digits and capital letters.
            String myId = new String(data).toUpperCase();
            String myAcceptId = decodeRequestText(myId);
            // Three decode passes undo three encode passes.
            data=decode(decode(decode(myAcceptId.getBytes())));

            myId = new String(data);

            if (myId.startsWith(computerId))
            {
                // The first part is correct the customData is left
                int idLength = computerId.length();
                int dataLength = myId.length();
                String customData = null;

                // if more customData exists
                if (idLength+4+4<dataLength)
                {
                    // copy the customData
                    customData = myId.substring(idLength, dataLength - 8);

                    // convert the customData to lowercase
                    customData = customData.toLowerCase();

                    // take the startCode
                    int pos1 = customData.length() - 8;
                    int pos2 = customData.length()-4;
                    // The last eight characters of the custom data are the start and end codes.
                    // With fewer than eight, pos1 goes negative, startCode becomes null and
                    // parseDate makes the check fail.
                    if (pos1>=0 && pos2>=0)
                        startCode = customData.substring(pos1, pos2);
                    else
                        startCode = null;

                    pos1 = pos2;
                    pos2 = customData.length();
                    if (pos1>=0 && pos2>=0)
                        endCode = customData.substring(pos1, pos2);
                    else
                        endCode = null;

                    Date startDate = parseDate(startCode);
                    Date endDate = parseDate(endCode);
                    // The codes only have to parse as dates; they are not compared with the
                    // current date here.
                    if(startDate == null || endDate == null)
                        return false;

                }
                else
                {
                    startCode = null;
                    endCode = null;
                }

                // the last eight characters hold the signature and the checksum
                signature = myId.substring(dataLength - 8,dataLength-4);
                checksum= myId.substring(dataLength - 4);
                return true;
            }
            else
            {
                // If the id does not match, a fresh request is written for this machine and the
                // check falls through to false.
                computerId = getInfo();
                writeLicenseRequest(computerId);
            }
        }
        catch (Exception ex)
        {
            // Any exception, including malformed license text, ends in a false result.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * parses a licence date string. The licence date strings have four characters. The first two
     * characters are the year of the "yyMMdd" string.
     * The last two characters are base 36 digits holding the month and the day.
     *
     * @param code the four character date code
     * @return the date, or null if the code is invalid
     */
    public static Date parseDate(String code)
    {
        // Each of the last two characters gives one base-36 digit, padded to two decimals. For
        // example, 'c' is 12 and '5' becomes "05", so the month and day part reads "1205".
        if (code == null || code.length() != 4) return null;
        StringBuffer sb = new StringBuffer(6);

        // the year
        sb.append(code.substring(0, 2));

        // the month
        char digitcode = code.charAt(2);
        int digit = base36Digits.indexOf(digitcode);
        if (digit == -1) return null;
        String digitString = Integer.toString(digit);
        if (digitString.length() == 1) sb.append('0');
        sb.append(digitString);

        // the day
        digitcode = code.charAt(3);
        digit = base36Digits.indexOf(digitcode);
        if (digit == -1) return null;
        digitString = Integer.toString(digit);
        if (digitString.length() == 1)
        {
            sb.append('0');
        }
        sb.append(digitString);

        Date date = null;
        try
        {
            date = dateFormat.parse(sb.toString());
        }
        catch (ParseException e)
        {
            // the date is not parseable -> return null
        }
        return date;
    }

    private static void writeLicenseRequest(String computerId) throws IOException {
        // generates the license request file.
        byte[] comp1 = encode(computerId.getBytes());
        String cs1=new String(comp1);
        cs1 = encodeRequestText(cs1);
        byte[] comp = cs1.getBytes();

        File file = new File(AppFolders.resolvePath(35, "licenseRequest.dat")).getAbsoluteFile();
        if (file.exists())
            file.delete();
        FileOutputStream out = new FileOutputStream(file);
        out.write(comp);
        out.close();
    }

    // returns the nine characters around the first dash (the XXXX-XXXX volume serial)
    private static String extractMachineId(String id)
    {
        for (int i = 0; i < id.length(); i++)
        {
            char c = id.charAt(i);
            if(c=='-')
            {
                // Returns the four characters before the first dash, the dash and the four after
                // it; with no dash the result is empty.
                return id.substring(i - 4, i + 5);
            }
        }
        return "";
    }

    /**
     * Reverses the message and shifts each byte forward by the value of the previous output byte,
     * using 1 for the first. For "AB", 'B' moves 1 to 'C', then 'A' moves 67 ('C') steps, which is
     * 31 in a 36-symbol cycle, giving '5', so the result is "C5".
     */
    private static byte[] encode(byte[] msg)
    {
        byte[] result = new byte[msg.length];
        for (int i=0; i<msg.length; i++)
        {
            int k = 1;
            if(i>0)
                k = result[i-1];
            result[i] = (shiftForward(msg[msg.length-(i+1)], k));
        }
        return result;
    }

    private static byte shiftForward(byte character, int offset)
    {
        // Only digits and capital letters move, through the cycle 0 to 9, then A to Z, then back
        // to 0; every other byte is kept.
        if((character >= 'A' && character <= 'Z') || (character >= '0' && character <= '9'))
        {
            for(int i = 0; i < offset; i++)
            {
                character++;
                if(character > '9' && character < 'A')
                    character = 'A';
                if(character > 'Z')
                    character = '0';
            }
        }
        return character;
    }

    /**
     * Inverse of encode: it walks from the end and shifts back by the byte before the current one.
     * "C5" becomes 'A' (offset 'C') and then 'B' (offset 1), which gives "AB" again.
     */
    private static byte[] decode(byte[] msg)
    {
        byte[] result = new byte[msg.length];
        for (int i=0; i<msg.length; i++)
        {
            int k = 1;
            if(i<msg.length-1)
                k = msg[msg.length-(i+2)];
            result[i] = shiftBackward(msg[msg.length-(i+1)], k);
        }
        return result;
    }

    private static byte shiftBackward(byte character, int offset)
    {
        // Steps backward through the same cycle as shiftForward: below '0' wraps to 'Z', and the
        // gap below 'A' jumps to '9'.
        if((character >= 'A' && character <= 'Z') || (character >= '0' && character <= '9'))
        {
            for(int i = 0; i < offset; i++)
            {
                character--;
                if(character > '9' && character < 'A')
                    character = '9';
                if(character < '0')
                    character = 'Z';
            }
        }
        return character;
    }

    /**
     * encodeRequestText encodes a String.
     * The Characters O l I 0 1 and Z are replaced by two character sequences
     * and the result is prefixed with "+2".
     *
     * Z = ZZ  replace Z
     * 0 = ZA
     * O = ZB
     * l = ZC
     * I = ZD
     * 1 = ZE
     * @param oInput the text to encode
     * @return the encoded text
     */
    public static String encodeRequestText(String oInput)
    {
        String oReturn = oInput;
        // 'Z' must be doubled first; otherwise the Z of every escape added below would be doubled
        // too. For example, "Z0" becomes "+2ZZZA".
        oReturn = Utilities.replace(oReturn,"Z","ZZ");
        oReturn = Utilities.replace(oReturn,"0","ZA");
        oReturn = Utilities.replace(oReturn,"O","ZB");
        oReturn = Utilities.replace(oReturn,"l","ZC");
        oReturn = Utilities.replace(oReturn,"I","ZD");
        oReturn = Utilities.replace(oReturn,"1","ZE");
        oReturn = "+2"+oReturn;//start mark + version
        return oReturn;
    }

    public static String decodeRequestText(String oInput)
    {
        String oReturn = oInput;
        // Only text that starts with '+' is unescaped; the two header characters are dropped, and
        // any other text is returned unchanged.
        if (oReturn.charAt(0)=='+')
        {//has coded version of extended answers
            oReturn = oReturn.substring(2); // strip off header
            StringBuffer oBuffer = new StringBuffer();
            char cInput;char cInputLook;
            for (int i=0;i<oReturn.length();i++)
            {
                cInput = oReturn.charAt(i);
                // A 'Z' and the character after it are used as one pair; a pair not listed below
                // adds nothing.
                if (cInput=='Z')
                {//look to next character
                    cInputLook = oReturn.charAt(i+1);
                    if (cInputLook=='Z') oBuffer.append('Z');
                    if (cInputLook=='A') oBuffer.append('0');
                    if (cInputLook=='B') oBuffer.append('O');
                    if (cInputLook=='C') oBuffer.append('l');
                    if (cInputLook=='D') oBuffer.append('I');
                    if (cInputLook=='E') oBuffer.append('1');
                    i++;
                }
                else
                {
                    oBuffer.append(cInput);
                }
            }
            oReturn = oBuffer.toString();
        }
        return oReturn;
    }
    /*
     * Replaces every occurrence of oWhat in oString by oReplacement
     */
    public static String replace(String oString, String oWhat, String oReplacement)
    {
        // Works on the rest of the string after each match, so replacement text is never searched
        // again.
        int pos = oString.indexOf(oWhat);
        if (pos < 0) return oString;
        StringBuffer s = new StringBuffer();
        while (pos >= 0)
        {
            s.append(oString.substring(0, pos));
            s.append(oReplacement);
            oString = oString.substring(pos + oWhat.length());
            pos = oString.indexOf(oWhat);
        }
        s.append(oString);
        return s.toString();
    }

    /**
     * Constants that getInfo uses to choose how to read the machine identifier.
     */
    final static private int MacOS = 3;
    final static private int Linux = 2;
    final static private int Windows = 1;

}
