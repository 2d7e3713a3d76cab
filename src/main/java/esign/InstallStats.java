/*
 * Sums used area and counts pattern regions, keeping enabled and disabled regions apart, and
 * tallies regions per repeatX index. The constructor takes the item and locked flag from the first
 * pattern, sizes the tally by its repeatY, and counts that pattern. Later patterns are added
 * through accumulate.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

public final class InstallStats {
	private InstallableItem item;
	
	private int countA = 0;
	
	private int countB = 0;
	
	private boolean hasFlag;
	
	private double totalA = 0;
	
	private double totalB = 0;
	
	private int[] counts;
	
	public boolean enabled;

	public InstallStats (PatternRegion pattern) {
		InstallableItem iitem = pattern.item;
		boolean f = pattern.isLocked();
		if (iitem != null) {
			this.item = iitem;
			iitem.getAlignment();
		}
		this.hasFlag = f;
		counts = new int[pattern.repeatY];
		for (int i = 0; i < pattern.repeatY; ++i) counts[i] = 0;
		accumulate(pattern);
	}
	
	public final void accumulate (PatternRegion pattern) {
		if (pattern.enabled){
			addA(pattern.getUsedArea());
			countA++;
		} else {
			addB(pattern.getUsedArea());
			countB++;
		}
		// The repeatX index must stay below the first pattern's repeatY, or this throws
		// ArrayIndexOutOfBoundsException.
		counts[pattern.repeatX]++;
	}
	
	public final int getCountA () { return countA; }
	
	public final int getCountB () { return countB; }

	public final InstallableItem getItem () {
		return item;
	}
	
	public final int flagValue () {
		return hasFlag ? 1 : 0;
	}
	
	public final double getTotalA () {
		return totalA;
	}
	
	private void addA (double v) {
		totalA += v;
	}
	
	private void addB (double v) {
		totalB += v;
	}
	
	public final double getTotalB () {
		return totalB;
	}

	/**
	 * Returns a copy, so callers cannot change the tallies.
	 */
	public final int[] getCounts() {
		return (int[]) counts.clone();
	}
	
	public final boolean isEnabled () { return this.enabled; }
}
