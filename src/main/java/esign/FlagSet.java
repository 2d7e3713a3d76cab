package esign;

public class FlagSet {

    private int flags;

    /**
     * returns true if any bit of mask is set
     */
    public final boolean hasFlag(int mask)
    {
        if ((this.flags & mask) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * sets the bits of mask if flag is true, otherwise clears them
     */
    public final void setFlag(int mask, boolean flag)
    {
        if (flag)
        {
            this.flags |= mask; // set flag bit
        } else
        {
            this.flags &= ~mask; // clear flag bit
        }
    }

}
