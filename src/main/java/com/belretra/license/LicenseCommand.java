package com.belretra.license;

import com.belretra.util.Log;

import esign.BlockCipher;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class LicenseCommand
{

    public Date creationDate;
    public Date expirationDate;
    public String[] parts=null;

    public DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);

    private char keyChars[] = new char[]
    {
        'K', 'E', 'Y', '-',
        'P', 'L', 'A', 'C',
        'E', 'H', 'O', 'L',
        'D', 'E', 'R', '!'
    };

    public LicenseCommand()
    {
        creationDate = new Date();
        expirationDate = null;
        parts=new String[0];
    }

    /**
     * checks if the <code>creationDate</code> is before the current date and the
     * command is not expired.
     * @return true if the command is active
     */
    public final boolean isActive()
    {
        Date current = new Date();
        return current.after(creationDate) && !isExpired();
    }

    /**
     * checks if the <code>expirationDate</code> is before the current date.
     * @return true if the command is expired
     */
    public final boolean isExpired()
    {
        if(expirationDate != null)
        {
            Date current = new Date();
            if(expirationDate.before(current))
                return true;
        }
        return false;
    }

    /**
     * splitParts splits a command string in parts
     * @param command the string to split at each dash
     * @return the parts of the command
     */
    private static String[] splitParts(String command)
    {
        StringTokenizer tokens = new StringTokenizer(command, "-");
        String[] result = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens())
            result[i++] = tokens.nextToken();

        return result;
    }

    /**
     * parses a command string and setup the object
     * The commandString must be of the following form
     * <pre>
     * <command>  ::= 'C' 'M' 'D' <date> [ '-' <date> ] ':' <params>
     * <date>     ::= a date in US format MM/DD/YYYY
     * <params>   ::= <param> { '-' <param> }
     * </pre>
     * <p>
     * The first date is the creation date of the command.
     * The optional second date is the expiration date of the command.
     * </p><p>
     * After the dates a colon follows. The colon seperates the dates from
     * the parameters
     * </p><p>
     * After the colon one or more parameters follow. The parameters are seperated by the
     * minus sign (Dash)
     * </p>
     * @param commandstr the decrypted command
     * @return true if the command was parsed successfully
     */
    public final boolean parseCommand(String commandstr)
    {
        // the command must start with the CMD header
        commandstr=commandstr.toUpperCase();
        if(!commandstr.startsWith("CMD"))
        {
            Log.debug("No command header");
            return false;
        }
        int len = "CMD".length();
        int index = commandstr.indexOf(":");
        if(index < 0)
        {
            Log.debug("No command header seperator");
            return false;
        }
        String datePart = commandstr.substring(len, index);
        String[] dates = splitParts(datePart);
        if(dates == null || dates.length == 0)
        {
            Log.debug("No command dates");
            return false;
        }

        try
        {
            creationDate = dateFormat.parse(dates[0]);
        }
        catch (ParseException e)
        {
            Log.debug("The creation date "+dates[0]+" cannot be parsed. The Date must be in US format MM/DD/YYYY");
            return false;
        }
        if(dates.length > 1)
        {
            try
            {
                expirationDate = dateFormat.parse(dates[1]);
            }
            catch(ParseException e)
            {
                Log.debug("The expiration date "+dates[1]+" cannot be parsed. The Date must be in US format MM/DD/YYYY");
                return false;
            }
        }
        String paramPart = commandstr.substring(index+1);
        parts = splitParts(paramPart);
        if(parts == null || parts.length == 0)
        {
            Log.debug("Command is empty");
            return false;
        }

        return true;
    }

    public static LicenseCommand createFromCode(String code)
    {
        LicenseCommand lic = new LicenseCommand();
        String s = lic.decrypt(code);
        if(s != null && lic.parseCommand(s))
            return lic;

        return null;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(40);
        sb.append("CMD");
        sb.append(dateFormat.format(creationDate));
        if(expirationDate != null)
        {
            sb.append('-');
            sb.append(dateFormat.format(expirationDate));
        }
        sb.append(':');
        for(int i = 0; i < parts.length; i++)
        {
            if(i > 0)
                sb.append('-');

            sb.append(parts[i]);
        }
        return sb.toString();
    }


    private String decrypt(String msg2)
    {
        BlockCipher cipher = new BlockCipher(new String(keyChars));

        msg2 = msg2.toLowerCase();
        byte[] buffer;

        try
        {
            buffer = hexToBytes(msg2);
        }
        catch (Exception e)
        {
            Log.log(e.getMessage());
            return null;
        }

        byte[] decrypted = new byte[buffer.length];
        if(buffer.length % cipher.blockSize > 0)
            return null;
        for (int i=0; i<decrypted.length; i+=cipher.blockSize)
        {
            cipher.decryptBlock(buffer, i, decrypted, i);
        }
        return (new String(decrypted)).trim();
    }

    public static byte[] hexToBytes(String msg2) throws ParseException
    {
        byte[] tmp = new byte[msg2.length()/2];
        int p = 0,d1,d2;
        char t;
        String chars = "0123456789abcdef";
        for(int i=0;i<msg2.length();)
        {
            t= msg2.charAt(i++);
            if(t=='-') t= msg2.charAt(i++);
            d1 = chars.indexOf(t);
            d2 = chars.indexOf(msg2.charAt(i++));
            if(d1 == -1 || d2 == -1)
                throw new ParseException("String is no valid hexadecimal array",i);

            tmp[p++] = (byte) ((d1<<4)+d2);
        }
        byte[] b2 = new byte[p];
        System.arraycopy(tmp,0,b2,0,p);
        return b2;
    }
    public static String bytesToGroupedHex(byte[] b,int g)
    {
        String chars = "0123456789abcdef";
        // always two chars per Byte
        StringBuffer sb = new StringBuffer(b.length*2);
        int n = g;
        for(int i=0;i<b.length;i++)
        {
            if(i==n) { sb.append('-');n+=g; }
            sb.append(chars.charAt((b[i]>>>4)&0xf));
            sb.append(chars.charAt((b[i]&0xf)));
        }
        return sb+"";
        }
}
