package esign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel which shows one of its components at a time, similar to a CardLayout.<br>
 * The first card is shown by default.
 */
public final class CardPanel extends JPanel
{

	// the current visible card
	private int selectedIndex;

	/**
	 * <br>Creates a new empty panel.
	 */
	public CardPanel()
	{

		// custom layouter
		setLayout(
				new LayoutManager()
				{
					public void addLayoutComponent(String name, Component comp)
					{
					}

					public void removeLayoutComponent(Component comp)
					{
					}

					// Preferred size is the largest preferred size among all cards, hidden ones
					// included, plus insets, so switching cards never changes the panel's
					// preferred size.
					public Dimension preferredLayoutSize(Container parent)
					{
						Insets insets = parent.getInsets();
						Dimension dim = new Dimension();
						int ncomponents = parent.getComponentCount();
						int w, h;

						for (int i = 0; i < ncomponents; i++)
						{
							Component comp = parent.getComponent(i);
							Dimension d = comp.getPreferredSize();
							w = d.width;
							h = d.height;
							if (dim.width < w)
								dim.width = w;
							if (dim.height < h)
								dim.height = h;
						}
						dim.width += insets.left + insets.right;
						dim.height += insets.top + insets.bottom;
						return dim;
					}

					public Dimension minimumLayoutSize(Container parent)
					{
						Dimension dim = new Dimension();
						int ncomponents = parent.getComponentCount();
						Component comp;

						for (int i = 0; i < ncomponents; i++)
						{
							comp = parent.getComponent(i);
							Dimension d = comp.getMinimumSize();
							int w = d.width;
							int h = d.height;
							if (dim.width < w)
								dim.width = w;
							if (dim.height < h)
								dim.height = h;
						}
						return dim;
					}

					public void layoutContainer(Container parent)
					{
						// Only the selected card gets bounds, filling the panel inside its insets;
						// with -1 after removeAll nothing is laid out.
						if (selectedIndex >= 0 && getComponentCount() > 0)
						{
							Component comp = getComponent(selectedIndex);

							Insets insets = parent.getInsets();
							Dimension size = parent.getSize();
							comp.setBounds(insets.left, insets.top,
									size.width - insets.left - insets.right,
									size.height - insets.top - insets.bottom);
						}
					}
				});
	}

	/**
	 * Adds a new component without name.
	 * @param comp the component to add
	 */
	public Component add(Component comp)
	{
		return add("", comp);
	}

	/**
	 * Adds a component.<br>
	 * The added component will be invisible and also
	 * be shown if it was the first one added.
	 * @param name the name of the added component
	 * @param comp the component to add
	 */
	public Component add(String name, Component comp)
    {
        // Every new card starts hidden; only the first card added to an empty panel is then shown
        // by ensureSelection.
        super.add(comp);
        comp.setVisible(false);
        comp.setName(name);
        ensureSelection();
        return comp;
    }

	/**
	 * Adds a component at given position.<br>
	 * The added component will be invisible and also
	 * be shown if it was the first one added.
	 * @param comp the component to add
	 * @param index the position to insert the component
	 */
	public Component add(Component comp, int index)
    {
        super.add(comp, index);
        comp.setVisible(false);
        ensureSelection();
        return comp;
    }

	/**
	 * Removes all components and shows nothing.
	 */
	public void removeAll()
	{
		super.removeAll();
		// -1 marks no visible card, so showCard skips hiding and the next add shows its card.
		selectedIndex = -1;
	}

	/**
	 * Adds a component.<br>
	 * The added component will be invisible and also
	 * be shown if it was the first one added.
	 * @param comp the component to add
	 * @param constraints should contain a name for the added component
	 */
	public void add(Component comp, Object constraints)
    {
        // Constraints must be a String or null; any other type throws ClassCastException.
        add((String)constraints, comp);
    }

	/**
	 * Adds a component at given position.<br>
	 * The added component will be invisible and also
	 * be shown if it was the first one added.
	 * @param comp the component to add
	 * @param constraints not used
	 * @param index the position to insert the component
	 */
	public void add(Component comp, Object constraints, int index)
    {
        add(comp, index);
    }

	private Component getComponent(String componentName)
	{
		int count = getComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component c = getComponent(i);
			// Names match exactly and the first match wins; cards added without a name all carry
			// "", so only the first of them can be reached by name.
			if (c.getName() != null && c.getName().equals(componentName))
			{
				return c;
			}
		}
		return null;
	}

	private int indexOfComponent(Component comp)
	{
		int count = getComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component c = getComponent(i);
			// Identity comparison, so an equal but distinct component is not found.
			if (c == comp)
			{
				return i;
			}
		}
		return -1;
	}

	private void ensureSelection()
    {
        // True only when the panel just went from empty to one card; later adds leave the current
        // card showing.
        if (getComponentCount() == 1)
    		selectFirst();
    }

	/**
	 * Shows a specific card.
	 * @param comp The specified card
	 */
	private void showCard(Component comp)
	{
		if (comp == null)
			return;

		// hide current visible card
		if (selectedIndex != -1)
		{
			// The previous card is hidden before the new one is shown, keeping one card visible at
			// a time.
			Component current = getComponent(selectedIndex);
			current.setVisible(false);
		}

		// make the specified card visible
		selectedIndex = indexOfComponent(comp);

		Component next = comp;
		next.setVisible(true);

		// update layout
		revalidate();
		repaint();
	}

	/**
	 * Shows a specific card.
	 * @param name The name of the specified card
	 */
	public void showCardByName(String name)
	{
		Component c = getComponent(name);
		if (c != null)
			showCard(c);
	}

	/**
	 * Shows the first applied card if any exist.
	 */
	private void selectFirst()
	{
		if (getComponentCount() < 0)
			return;

		Component c = getComponent(0);
		if (c != null)
			showCard(c);
	}

}
