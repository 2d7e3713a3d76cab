package esign;

// a base class that holds a block size
public abstract class BlockBase extends XorKeyedCipher
// ============================================================================
// A common base class holding a block size
// ============================================================================
{
   public													// public ctor:
   BlockBase												//  base ctor
   (														//+
		 int		 numRounds,								// passed to the base ctor
		 int		 cipherBlockSize						// block size
	 )
   {
	  super( numRounds );

	  blockSize = cipherBlockSize;						    // cache the block size
   }

//=== public data =============================================================
															//+
public int												    // block size
		  blockSize;										//+
}
