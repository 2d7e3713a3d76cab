package esign;

import java.util.EventObject;

/*
 *    SourceEvent
 *      - event whose source is a CommandStack, carrying an index
 *->
 */

public final class SourceEvent extends EventObject
{
    // Construction

    public SourceEvent(CommandStack command, Command2 type, int prevIndex)
    {
        super(command);

        index = prevIndex;
    }

    // Instance data

    public final int index;
}
