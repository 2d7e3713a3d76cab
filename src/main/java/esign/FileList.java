/*
 * Rebuilds its items each time the menu is filled, since it reports itself dynamic and dirty.
 * addToMenu lists the folder, keeps the .xml files in sorted order and inserts one item per file,
 * whose action asks the running client to open that file.
 */
package esign;

import com.belretra.generic_client.B3DClient;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.parkettstudio.actions.AbstractEditFileListAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * The XML files of a folder as menu items, each opening its file.
 * The list is read anew whenever its menu is refreshed.
 */
public class FileList extends ActionMenuItem
{
    public AbstractEditFileListAction editAction;
    public ComponentGroup panel;
    public String directory;

    public FileList(String directory, AbstractEditFileListAction editAction)
    {
        this.directory = directory;
        this.editAction = editAction;
    }

    @Override
    public boolean isDynamic()
    {
        return true;
    }

    @Override
    public boolean isDirty()
    {
        return true;
    }

    @Override
    public void addToMenu(MenuElement menu, int index)
    {
        panel = parent;
        File[] files = new File(directory).listFiles();
        // listFiles gives null when the folder is missing or cannot be read; the menu then gets no
        // items.
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        // index grows with each item inserted, so the items keep the sorted order from the given
        // position on.
        for (int i = 0; i < files.length; i++)
        {
            final File file = files[i];
            String name = file.getName();
            if (!name.toLowerCase().endsWith(".xml"))
            {
                continue;
            }
            // The label drops the last four characters, the extension; the test above ignored
            // case, so report.XML is shown as report.
            JMenuItem item = new JMenuItem(name.substring(0, name.length() - 4));
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ((ParkettstudioClient)B3DClient.client).openFile(file);
                }
            });
            ((Container)menu).add(item, index++);
        }
    }
}
