/*
 * XStream converter for SimpleDocument that writes and reads a version attribute followed by the
 * document's nodes. Profiles are kept sorted by version, and each holds aliases and converters.
 * Before converting children, marshal and unmarshal pick the profile for the document version and
 * register its aliases and converters on the shared XStream instance. When no profile fits, a
 * DocumentVersionException reports the supported range taken from the first and last profiles. The
 * activated flag records whether a profile was already applied to the current XStream instance,
 * and it is cleared when a different instance is set.
 */
package com.belretra.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.logging.Logger;

public class DocumentConverter implements Converter {
  
  public XStream xstream;
  
  /**
   * Profiles in ascending version order, maintained by addProfile; the early exit in findProfile
   * depends on this order.
   */
  public ArrayList profiles = new ArrayList();
  
  public static Logger log = Logger.getLogger("com.belretra.xml.DocumentConverter");
  
  public boolean activated = false;
  
  public DocumentConverter(XStream xstream) {
    this.xstream = xstream;
  }
  
  public final void setXStream(XStream xstream) {
    // Clearing activated means the first activation on a new instance logs no warning.
    if (xstream != this.xstream) {
      this.xstream = xstream;
      this.activated = false;
    }
  }
  
  public boolean canConvert(Class clazz) {
    return SimpleDocument.class.isAssignableFrom(clazz);
  }
  
  public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
    SimpleDocument document = (SimpleDocument) object;
    Profile profile;
    Version docVersion = document.version;
    // A document without a version is written with the newest profile.
    if (docVersion == null) {
      profile = getLastProfile();
    } else {
      profile = findProfile(docVersion);
    }
    if (profile == null) {
      // no match for this version
      throw new DocumentVersionException("no profile found", docVersion,
      (getFirstProfile() != null) ? getFirstProfile().version : null,
      (getLastProfile() != null) ? getLastProfile().version : null);
    }
    // reinitialize the xstream instance with the appropriate profile
    activateProfile(profile);
    // write version as unique attribute
    writer.addAttribute("version", profile.version.version);
    // then write nodes
    if (document.nodes.size() != 0) {
      // An empty node list is skipped, so the element carries only the version attribute.
      context.convertAnother(document.nodes);
    }
  }
  
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    Version docVersion = new Version(reader.getAttribute("version"));
    SimpleDocument document = new SimpleDocument(docVersion);
    // try to match document version to profile
    Profile profile = findProfile(docVersion);
    if (profile == null) {
      // no match for this version
      throw new DocumentVersionException("no profile found for version " + docVersion.version, docVersion,
      (getFirstProfile() != null) ? getFirstProfile().version : null,
      (getLastProfile() != null) ? getLastProfile().version : null);
    }
    // reinitialize the xstream instance with the appropriate profile
    activateProfile(profile);
    // retrieve children
    Mapper mapper = xstream.getMapper();
    // Each child's node name is mapped back to a class through the active aliases. A child that
    // fails to convert is logged and dropped, and moveUp still runs, so reading goes on with the
    // next sibling.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      try {
        document.add(context.convertAnother(null, mapper.realClass(reader.getNodeName())));
      } catch (Exception e) {
        log.info("Cannot convert node <" + reader.getNodeName() + ">, reason: " + e);
      }
      reader.moveUp();
    }
    return document;
  }
  
  public final void addProfile(Profile profile) {
    // add the profile to the profile list, keeping the list ordered
    Version ver = profile.version;
    int i = profiles.size();
    // Steps back past every profile with a higher version, so the new profile lands after any
    // equal versions. Example: with versions [1,3,5], adding 4 starts at i=3, moves past 5 to i=2,
    // stops at 3, and the list becomes [1,3,4,5].
    while (i > 0 && ver.compareTo(((Profile) profiles.get(i-1)).version) < 0) {
      i -= 1;
    }
    profiles.add(i, profile);
  }
  
  public final Profile getFirstProfile() {
    if (profiles.size() > 0) {
      return (Profile) profiles.get(0);
    } else {
      return null;
    }
  }
  
  public final Profile findProfile(Version version) {
    Profile current = null, high = null;
    Version v;
    // Keeps the last profile in ascending order whose version matches, and stops at the first
    // non-matching profile above the requested version. It returns null when none matched.
    for (int i = 0; i < profiles.size(); i++) {
      high = (Profile) profiles.get(i);
      v = high.version;
      if (version.matches(v)) {
        current = high;
      } else if (version.compareTo(v) < 0) {
        break;
      }
    }
    return current; // null if no profile matches
  }
  
  public final Profile getLastProfile() {
    if (profiles.size() > 0) {
      return (Profile) profiles.get(profiles.size()-1);
    } else {
      return null;
    }
  }
  
  public final void activateProfile(Profile profile) {
    // A second activation still applies the aliases and converters; it only adds a warning to the
    // log.
    if (activated) {
      log.warning("A profile has already been activated in the XStream instance.");
    } else {
      activated = true;
    }
    ArrayList aliases = profile.aliases;
    for (int i = 0; i < aliases.size(); i++) {
      Object[] alias = (Object[]) aliases.get(i);
      // A two-entry alias is a name and a class; a longer entry passes a third class to the
      // three-argument alias call.
      if (alias.length == 2) {
        xstream.alias((String) alias[0], (Class) alias[1]);
      } else {
        xstream.alias((String) alias[0], (Class) alias[1], (Class) alias[2]);
      }
    }
    ArrayList converters = profile.converters;
    for (int i = 0; i < converters.size(); i++) {
      Converter converter = (Converter) converters.get(i);
      xstream.registerConverter(converter);
      // initiate custom converters
      if (converter instanceof AbstractConverter) {
        ((AbstractConverter) converter).setXStream(xstream);
      }
    }
  }
}
