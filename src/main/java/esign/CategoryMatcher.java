/*
 * A Glazed Lists matcher editor driven by a CategoryFilter. On every filter event it reads the
 * selected id and then either matches all quotes or publishes a new matcher for that id.
 */
package esign;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Matches the quotes whose party of the given type is the one selected in a CategoryFilter. */
public final class CategoryMatcher extends AbstractMatcherEditor {

    public CategoryMatcher(final CategoryFilter filter, final int type) {
        filter.addFilterListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                // The id is captured once per event, so each matcher keeps the selection that was
                // current when it was made.
                final int id = filter.getSelectedId();
                if (id == -1) {
                    fireMatchAll();
                } else {
                    fireChanged(new Matcher() {
                        public final boolean matches(final Object quote) {
                            final Object category = CategoryFilter.categoryOf((Quote) quote, type);
                            // Quotes without a party of this type never match a specific
                            // selection.
                            return category != null && CategoryFilter.idOf(category) == id;
                        }
                    });
                }
            }
        });
    }
}
