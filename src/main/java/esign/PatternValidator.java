/*
 * Checks that an item slot's pattern definition and its installed items satisfy the pattern's
 * conditions, reporting each failure as a localized, formatted message through an
 * AssortmentSource. validate runs the full check with messages and then delegates to
 * validateItems, while validatePattern runs the same item checks silently and can mark failing
 * positions in a caller-supplied boolean array. validateItems makes two passes over the slot: the
 * first checks each item on its own through validateItem and fills an ItemState per position, and
 * the second compares positions against each other using those states. Throughout, a null source
 * switches the checks from "report and continue" to "return false at the first failure".
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.MessageResources;

import java.text.MessageFormat;

public final class PatternValidator
{
	/**
	 * Per-position scratch data shared between the two passes of validateItems: number stays -1
	 * unless the position is the first of its group, alignment receives the side after any
	 * mirroring, and aligned turns false for an "Ohne" alignment.
	 */
	private static final class ItemState
	{
		public int number=-1;
		public String alignment=null;
		public boolean aligned=true;
	}
	
	/**
	 * Used only to turn the pattern into the display name inserted into every error message.
	 */
	public PatternManager patternNamer=null;
	
	public PatternValidator(PatternManager patternNamer)
	{
		this.patternNamer=patternNamer;
	}
	
	public final int defaultIndex()
	{
		return 0;
	}
	
	/**
	 * Validates a pattern definition and its items
	 */
	public final boolean validate(final Appearance2 itemSlot,int group,AssortmentSource source,MessageResources resources)
	{
		// A missing or self-invalid pattern returns at once, but the later failures only clear
		// result so that all their messages are still shown.
		boolean result=true;
		
		Pattern pattern=itemSlot.pattern;
		if(pattern==null)
		{
			source.showError(resources.getMessage("Parquet.no_pattern_definition"));
			return false;
		}
		
		if(!pattern.validate((AssortmentSource)null))
		{
			source.showError(MessageFormat.format(resources.getMessage("Parquet.invalid_pattern_definition"),patternNamer.getName(pattern)));
			return false;
		}
		
		// A group of -1 skips this check; 0 selects the main-area message and any other group the
		// frieze message.
		if((group!=-1)&&(!pattern.getFlag(group)))
		{
			String key=(group==0) ? "Parquet.invalid_pattern_for_main" : "Parquet.invalid_pattern_for_frieze";
			source.showError(MessageFormat.format(resources.getMessage(key),patternNamer.getName(pattern)));
			result=false;
		}
		
		// Empty positions are not errors inside validateItems (they are skipped there), so they
		// are counted here and reported once with the total, e.g. two null items give the count
		// "2".
		int count=0;
		for(int i=0;i<itemSlot.getItemCount();i++)
		{
			InstallableItem item=itemSlot.getItem(i);
			if(item==null)
				count++;
		}
		if(count>0)
		{
			String message=MessageFormat.format(resources.getMessage("Parquet.missing_item"),patternNamer.getName(pattern),Integer.toString(count));
			source.showError(message);
			result=false;
		}
		
		if(!validateItems(itemSlot,false,source,resources,null))
			result=false;
		
		return result;
	}
	
	/**
	 * Returns true only if every non-null item passes; the result array, when given, only ever has
	 * entries set to false, so the caller supplies the initial values and an array at least as
	 * long as the item count.
	 */
	private boolean validateItems(final Appearance2 itemSlot,boolean simple,AssortmentSource source,MessageResources resources,boolean[] result)
	{
		boolean all=true;
		Pattern pattern=itemSlot.pattern;
		
		// A failed matrix check returns false without showing any message.
		boolean validMatrix=pattern.passesItems(itemSlot.items,null);
		
		if(!validMatrix)
			return false;
		
		// groups[i]==i marks the first position of a group; e.g. a map {0,0,2} gives state numbers
		// 1, -1, 2.
		int[] groups=pattern.computeIndexMap(false);
		int valiGroups=0;
		
		ItemState[] itemStates=new ItemState[itemSlot.getItemCount()];
		for(int i=0;i<itemSlot.getItemCount();i++)
		{
			ItemState state=new ItemState();
			itemStates[i]=state;
			
			if(groups[i]==i)
				state.number=++valiGroups;
			
			ItemCondition itemCond=pattern.getElement(i);
			InstallableItem item=itemSlot.getItem(i);
			if(item==null)
				continue;
			
			// Only group-leading positions get the real source; other positions are checked
			// silently, so a shared group is reported once, under the running group number
			// valiGroups.
			if(!validateItem(pattern,valiGroups,itemCond,item,state,(state.number==-1) ? null : source,resources))
			{
				all=false;
				if(result!=null)
					result[i]=false;
			}
		}
		
		// The simple mode stops after the per-item checks and skips the cross-position comparisons
		// below.
		if(simple)
			return all;
		
		String alignment=null;
		boolean aligned=true;
		
		//validate groups
		for(int i=0;i<itemSlot.getItemCount();i++)
		{
			ItemState state=itemStates[i];
			ItemCondition itemCond=pattern.getElement(i);
			InstallableItem item=itemSlot.getItem(i);
			if(item==null)
				continue;
			
			// With no source the method returns at the first cross-position failure; with one, the
			// message is shown only for group-leading positions, yet all is cleared either way.
			if(!itemCond.resultA)
			{
				if(result!=null)
					result[i]=false;
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_condition"),patternNamer.getName(pattern),Integer.toString(state.number));
				if(state.number!=-1)
					source.showError(message);
				all=false;
			}
			
			int matchIndex;
			// Positions that the pattern ties to another index must hold items of the same shape;
			// an empty partner position is not checked.
			if((matchIndex=pattern.findEqualIndex(i))!=-1)
			{
				InstallableItem ii=itemSlot.getItem(matchIndex);
				if((ii!=null)&&(!sameItemShape(ii,item)))
				{
					if(result!=null)
						result[i]=false;
					if(source==null)
						return false;
					String message=MessageFormat.format(resources.getMessage("Parquet.invalid_matching_items"),patternNamer.getName(pattern),Integer.toString(state.number));
					if(state.number!=-1)
						source.showError(message);
					all=false;
				}
			}
			
			boolean alignBad=false;
			
			// Position 0 sets the reference aligned flag; if it is empty the reference stays true,
			// so any later "Ohne" item is flagged.
			if(i==0)
				aligned=state.aligned;
			else if(state.aligned!=aligned)
				alignBad=true;
			
			// The first non-null side becomes the reference, and every later side must match it
			// exactly.
			if(state.alignment!=null)
			{
				if(alignment==null)
					alignment=state.alignment;
				else if(!alignment.equals(state.alignment))
					alignBad=true;
			}
			
			if(alignBad)
			{
				if(result!=null)
					result[i]=false;
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_alignment"),patternNamer.getName(pattern),Integer.toString(state.number));
				if(state.number!=-1)
					source.showError(message);
				all=false;
			}
		}
		
		return all;
	}
	
	/**
	 * Identical references match at once; otherwise depth, width, alignment and position must all
	 * compare equal with !=.
	 */
	private static boolean sameItemShape(InstallableItem item1,InstallableItem item2)
	{
		if(item1==item2)
			return true;
		
		if((item1.getDepth()!=item2.getDepth())||
			 (item1.getWidth()!=item2.getWidth())||
			 (item1.getAlignment()!=item2.getAlignment())||
			 (item1.getPosition()!=item2.getPosition()))
			{return false;}
		
		return true;
	}
	
	/**
	 * Checks one item against its condition's style; group is only the number inserted into
	 * messages, and with a null source the method returns false at the first failure instead of
	 * collecting messages.
	 */
	private boolean validateItem(Pattern pattern,int group,ItemCondition itemCond,InstallableItem item,ItemState itemState,AssortmentSource source,MessageResources resources)
	{
		// Only positions 0 and 1 are checked against the style's allowed forms; any other position
		// skips this check.
		boolean all=true;
		StyleRef style=itemCond.style;
		
		//check form type
		if(item.getPosition()==0)
		{
			if(!style.allowsForm(0))
			{
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_form"),patternNamer.getName(pattern),Integer.toString(group));
				source.showError(message);
				all=false;
			}
		}
		else if(item.getPosition()==1)
		{
			if(!style.allowsForm(1))
			{
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_form_mat"),patternNamer.getName(pattern),Integer.toString(group));
				source.showError(message);
				all=false;
			}
		}
		
		//validate alignment
		String alignment;
		// Only AlignableItem instances whose product carries an "alignment" property are checked;
		// unrecognised values pass unchanged.
		if((item instanceof AlignableItem)&&((alignment=(String)((Product2)item.getProduct()).getProperty("alignment"))!=null))
		{
			boolean alignGood=true;
			if(alignment.equals("Ohne"))
			{
				itemState.aligned=false;
				if(!style.allowsAlignment(0))
					alignGood=false;
			}
			else if(alignment.equals("LinksRechts"))
			{
				if(!style.allowsAlignment(3))
					alignGood=false;
			}
			else if((alignment.equals("Links") || alignment.equals("Rechts")))
			{
				if(style.allowsAlignment(1))
				{
					itemState.alignment=alignment;
				}
				else if(style.allowsAlignment(2))
				{
					// If the style allows only the mirrored side, the stored side is swapped, so
					// "Links" is recorded as "Rechts"; this stored side is what validateItems
					// compares across positions.
					itemState.alignment=(alignment.equals("Links")) ? "Rechts" : "Links";
				}
				else
					alignGood=false;
			}
			if(!alignGood)
			{
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_alignment"),patternNamer.getName(pattern),Integer.toString(group));
				source.showError(message);
				all=false;
			}
		}
		
		///////////////////////////
		//check whole-numbered size
		double width=item.getWidth();
		// Depth is used as the item's length for the whole-number and aspect checks, and the
		// variable-length test flags the item unless getHeight and getLength both equal it.
		double length=item.getDepth();
		
		if(style.wholeNumberedSize)
		{
			// Length must be a whole multiple of width within 0.0001: width 10 and length 30 give
			// div 3 and a difference of 0, while length 25 gives div 3 (rounded from 2.5) and a
			// difference of 5, so it fails; a width of 0 skips the test.
			double div=Math.round(length/width);
			double difference=(width*div)-length;
			if((width!=0)&&(Math.abs(difference)>0.0001))
			{
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_no_whole_numbered_size"),patternNamer.getName(pattern),Integer.toString(group));
				source.showError(message);
				all=false;
			}
		}
		
		///////////////////////////
		//check aspect ratio
		if(style.fixedAspectRatio)
		{
			// The item's width/length must equal scaleY/scaleX within 0.0001: scaleX 2 and scaleY
			// 1 give 0.5, which width 10 and length 20 match.
			double refAR=style.scaleY/style.scaleX;
			double itemAR=width/length;
			double difference=refAR-itemAR;
			if(Math.abs(difference)>0.0001)
			{
				if(source==null)
					return false;
				String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_aspect_ratio"),patternNamer.getName(pattern),Integer.toString(group));
				source.showError(message);
				all=false;
			}
		}
		
		//length variation
		boolean itemDifferentLengths=(item.getHeight()==length) && (item.getLength()==length)? false : true;
		
		/////////////////////////////
		//check if item has variable length
		if((style.variableLength==false)&&(itemDifferentLengths))
		{
			if(source==null)
				return false;
			String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_variable_length"),patternNamer.getName(pattern),Integer.toString(group));
			source.showError(message);
			all=false;
		}
		
		//size condition
		if(!itemCond.resultB)
		{
			if(source==null)
				return false;
			String message=MessageFormat.format(resources.getMessage("Parquet.invalid_item_size_condition"),patternNamer.getName(pattern),Integer.toString(group));
			source.showError(message);
			all=false;
		}
		
		return all;
	}
	
	/**
	 * Silent counterpart of validate: it skips the group and empty-item checks and passes a null
	 * source and null resources, which are never dereferenced because every reporting branch
	 * returns before formatting a message.
	 */
	public final boolean validatePattern(Appearance2 itemSlot,boolean simple,boolean[] result)
	{
		Pattern pattern=itemSlot.pattern;
		if(pattern==null)
			return false;
		
		if(!pattern.validate((AssortmentSource)null))
			return false;
		
		return validateItems(itemSlot,simple,null,null,result);
	}
}
