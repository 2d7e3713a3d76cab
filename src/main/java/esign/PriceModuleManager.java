package esign;

import java.util.HashMap;

/** holds the calculation groups (price modules) by their id */
public final class PriceModuleManager
{
  private HashMap modules = new HashMap();

  public final void registerModule(CalculationGroup group)
  {
    modules.put(group.id, group);
  }

  /** the group of the given id; a group with the default rule only, if none is registered */
  public final CalculationGroup groupFor(String id)
  {
    CalculationGroup group = (CalculationGroup)modules.get(id);
    if (group == null)
      registerModule(group = new CalculationGroup(id));
    return group;
  }
}
