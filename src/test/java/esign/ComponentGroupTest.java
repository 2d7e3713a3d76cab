/*
 * Builds a menu bar from an XML description through ComponentGroup and checks the Swing menus that
 * come out of it. Before each test, build parses MENU_BAR, addItems turns each known tag into a
 * child of the group tree and recurses into menus, and refreshRecursive fills the JMenuBar with
 * real components. Tests then change the tree with insertAfter, removeById or an entry's visible
 * flag, call refresh so the Swing side follows, and read the popup contents back through entries.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belretra.xml.Element;
import com.belretra.xml.Parser;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Menus built from a GenericMenuBar element: groups, separators, insertAfter/removeById by id. */
class ComponentGroupTest {

    /**
     * FileMenu starts and ends with a separator, has two separators in a row between Open and
     * Save, and holds an empty group marker; the tests expect Swing to show only Open, one
     * separator and Save.
     */
    static final String MENU_BAR =
        "<GenericMenuBar>"
      + " <menu id='FileMenu'>"
      + "  <separator/><item id='Open'/><separator/><separator/><item id='Save'/>"
      + "  <group id='mru'/><separator/>"
      + " </menu>"
      + " <menu id='ViewMenu'><item id='Zoom'/></menu>"
      + "</GenericMenuBar>";

    ComponentGroup bar;

    @BeforeEach
    void build() throws Exception {
        // The XML is read from UTF-8 bytes, and its document element is the GenericMenuBar.
        Element root = new Parser().parse(new ByteArrayInputStream(MENU_BAR.getBytes(StandardCharsets.UTF_8)))
            .getDocumentElement();
        bar = new ComponentGroup(new JMenuBar());
        addItems(bar, root);
        bar.refreshRecursive(true);
    }

    /** The tag handling of the ActionBuilders. */
    static void addItems(ComponentGroup group, Element e) {
        Vector children = e.getChildren();
        for (int i = 0; i < children.size(); i++) {
            // Children that are not elements, such as text between tags, are skipped; elements
            // with any other tag fall through every branch and are ignored.
            if (!(children.elementAt(i) instanceof Element))
                continue;
            Element child = (Element) children.elementAt(i);
            String tag = child.getNodeName(), id = child.getAttribute("id");
            if ("menu".equals(tag)) {
                // The id serves both as the menu's text and as the key that findById and
                // removeById look for.
                ComponentGroup menu = new ComponentGroup(new JMenu(id), id);
                group.addChild(menu);
                addItems(menu, child);
            } else if ("item".equals(tag))
                group.addChild(new ActionMenuItem(new JMenuItem(id), id));
            else if ("group".equals(tag))
                group.addChild(new GroupMenuEntry(id));
            else if ("separator".equals(tag))
                group.addChild(new MenuSeparator());
        }
    }

    static List<String> entries(ComponentGroup menu) {
        List<String> names = new ArrayList<>();
        // Reads what Swing actually holds, with separators turned into "-"; the group marker adds
        // no entry to these lists.
        for (Component c : ((JMenu) menu.component).getPopupMenu().getComponents())
            names.add(c instanceof JPopupMenu.Separator ? "-" : ((JMenuItem) c).getText());
        return names;
    }

    ComponentGroup fileMenu() {
        return (ComponentGroup) bar.findById("FileMenu");
    }

    @Test
    void separatorsAreDroppedAtTheEndsAndJoinedBetweenItems() {
        assertEquals(2, ((JMenuBar) bar.component).getMenuCount());
        assertEquals(List.of("Open", "-", "Save"), entries(fileMenu()));
    }

    @Test
    void insertAfterPutsTheItemBehindTheGroupMarker() {
        // Recent goes behind the mru marker, which sits after Save; the separator after the marker
        // is still trailing and dropped, so Recent comes last.
        fileMenu().insertAfter("mru", new ActionMenuItem(new JMenuItem("Recent"), "recent"));
        fileMenu().refresh(false);
        assertEquals(List.of("Open", "-", "Save", "Recent"), entries(fileMenu()));

        // A separator after Open joins the two already there, so the shown list stays the same.
        fileMenu().insertAfter("Open", new MenuSeparator());
        fileMenu().refresh(false);
        assertEquals(List.of("Open", "-", "Save", "Recent"), entries(fileMenu()));
    }

    @Test
    void removeByIdTakesTheItemOutOfTheMenu() {
        bar.removeById("ViewMenu");
        fileMenu().removeById("Open");
        bar.refreshRecursive(false);
        assertEquals(1, ((JMenuBar) bar.component).getMenuCount());
        // With Open gone, the separators before Save are leading ones and are dropped.
        assertEquals(List.of("Save"), entries(fileMenu()));
        // An id that is not found throws instead of being ignored.
        assertThrows(IllegalArgumentException.class, () -> bar.removeById("NoSuchMenu"));
    }

    @Test
    void hiddenItemsAreLeftOutOnRefresh() {
        // With Save hidden, the separator between Open and Save ends up last and is dropped as
        // well.
        fileMenu().findById("Save").visible = false;
        fileMenu().refresh(true);
        assertEquals(List.of("Open"), entries(fileMenu()));
        fileMenu().findById("Save").visible = true;
        fileMenu().refresh(true);
        assertEquals(List.of("Open", "-", "Save"), entries(fileMenu()));
    }
}
