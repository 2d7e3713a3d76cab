package esign;

/*
 *    GroupMenuEntry
 *      - an invisible marker that names a place in a menu ("mru"),
 *        items are inserted after it by id
 */
public final class GroupMenuEntry extends ActionMenuItem
{
    public GroupMenuEntry(String id)
    {
        super(id);
        visible = false;
    }
}
