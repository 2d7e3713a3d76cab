package esign;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// a 128 bit block cipher (AES of the JDK) keyed by a string
public class BlockCipher extends BlockBase
{
   private Cipher decryptor;

   public BlockCipher(String key)
   {
	  super(16, 16);
	  setKey(key);
   }

   @Override
   public void applyKey(byte[] key)
   {
	  try
	  {
		 decryptor = Cipher.getInstance("AES/ECB/NoPadding");
		 decryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
	  }
	  catch (Exception e)
	  {
		 throw new IllegalStateException(e);
	  }
   }

   // decrypts one block of <code>blockSize</code> bytes
   public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
   {
	  try
	  {
		 decryptor.doFinal(in, inOffset, blockSize, out, outOffset);
	  }
	  catch (Exception e)
	  {
		 throw new IllegalStateException(e);
	  }
   }
}
