/*
 * A shared, replaceable factory that attaches 2D and 3D representations to room objects according
 * to their concrete type. Three public flags govern which representations get built.
 * `createRepresentations` only adds representations to the object and never registers them
 * anywhere. `manageRepresentations` brings a `FloorRegion`'s 3D representation in line with the
 * current flags, registering it with or unregistering it from the room's viewer. Flag changes
 * affect only later calls.
 */
package com.belretra.eroom;

import com.belretra.eroom.representation.DimensioningLine2D;
import com.belretra.eroom.representation.Door2D;
import com.belretra.eroom.representation.Door3D;
import com.belretra.eroom.representation.ExpansionJoint2D;
import com.belretra.eroom.representation.ExpansionJoint3D;
import com.belretra.eroom.representation.Floor2D;
import com.belretra.eroom.representation.FloorRegion2D;
import com.belretra.eroom.representation.FloorRegion3D;
import com.belretra.eroom.representation.Niche2D;
import com.belretra.eroom.representation.Representation3D;
import com.belretra.eroom.representation.Wall2D;
import com.belretra.eroom.representation.Wall3D;
import com.belretra.eroom.representation.Window2D;
import com.belretra.eroom.representation.Window3D;

/**
 * class that is responsible for generating representations for RoomObject's
 */
public class RepresentationFactory {
   /**
    * This is created lazily by `getInstance` or replaced by `setInstance`. As a public field it
    * can also be set directly, and if it is set to null, the next `getInstance` builds a fresh
    * factory.
    */
   public static RepresentationFactory instance;

   /**
    * All flags default to true. `createFloorRegion3D` has an effect only while `create3D` is also
    * true.
    */
   public boolean create2D = true;
   public boolean create3D = true;
   public boolean createFloorRegion3D = true;

   /** utility for singleton */
   public static RepresentationFactory getInstance() {
      if (instance == null) {
         instance = new RepresentationFactory();
      }
      return instance;
   }

   /** allows to change instance */
   public static void setInstance(RepresentationFactory newInstance) {
      if (newInstance == null) {
        throw new IllegalArgumentException("newInstance must not be null");
      }
      instance = newInstance;
   }
   
   /**
    * instantiates a representation for room object
    */
   public void createRepresentations(RoomObject roomObject) {
      // The type tests run in this order and the first match wins. Types with no branch receive no
      // representation and raise no error.
      if (roomObject instanceof Wall) {
         Wall wall = (Wall) roomObject;
         if (create2D) {
            wall.addRepresentation(new Wall2D(wall));
         }
         if (create3D) {
            wall.addRepresentation(new Wall3D(wall));
         }
      } else if (roomObject instanceof DimensioningLine) {
	 	 DimensioningLine dl = (DimensioningLine) roomObject;
		 if (create2D) {
		    dl.addRepresentation(new DimensioningLine2D(dl));
		 }
	  } else if (roomObject instanceof Window) {
         Window window = (Window) roomObject;
         if (create2D) {
            window.addRepresentation(new Window2D(window));
         }
         if (create3D) {
            window.addRepresentation(new Window3D(window));
         }
      } else if (roomObject instanceof Door) {
         Door door = (Door) roomObject;
         if (create2D) {
            door.addRepresentation(new Door2D(door));
         }
         if (create3D) {
            door.addRepresentation(new Door3D(door));
         }
      } else if (roomObject instanceof Niche) {
         Niche niche = (Niche) roomObject;
         if (create2D) {
            niche.addRepresentation(new Niche2D(niche));
         }
      } else if (roomObject instanceof Floor) {
         // Floors likewise receive only a 2D representation.
         Floor floor = (Floor) roomObject;
         if (create2D) {
            floor.addRepresentation(new Floor2D(floor));
         }
      } else if (roomObject instanceof FloorRegion) {
         FloorRegion fr = (FloorRegion) roomObject;
         if (create2D) {
            fr.addRepresentation(new FloorRegion2D(fr));
         }
         // Both flags are required; e.g. with `create3D` true and `createFloorRegion3D` false, a
         // floor region gets only `FloorRegion2D`.
         if (create3D && createFloorRegion3D) {
            fr.addRepresentation(new FloorRegion3D(fr));
         }
      } else if (roomObject instanceof Bar) {
         // bars get no representation
      }
      else if (roomObject instanceof ExpansionJoint) {
      	// Expansion joints get 2D and 3D representations under the same two flags as walls,
      	// windows and doors.
      	ExpansionJoint exp = (ExpansionJoint) roomObject;
      	if (create2D) {
      	   exp.addRepresentation(new ExpansionJoint2D(exp));
      	}
      	if (create3D) {
      	   exp.addRepresentation(new ExpansionJoint3D(exp));
      	}
      }
   }
   
   /** is creation of 2D Representations allowed */
   public boolean isCreateRepresentation2D() {
      return create2D;
   }
   
   /** set flag that allows to turn of Representation instantiation */
   public void setCreateRepresentation2D(boolean flag) {
      // Changing a flag does not touch representations that already exist; only
      // `manageRepresentations` reconciles them, and only for floor regions.
      create2D = flag;
   }
   /** is creation of 3D Representations allowed */
   public boolean isCreateRepresentation3D() {
      return create3D;
   }

   /** set flag that allows to turn of Representation instantiation */
   public void setCreateRepresentation3D(boolean flag) {
      create3D = flag;
   }
   
   /** is creation of 3D Representations of FloorRegion allowed */
   public boolean isCreateFloorRegion3D() {
      return createFloorRegion3D;
   }
   
   /** set flag that allows to turn of Representation instantiation for FloorRegion */
   public void setCreateFloorRegion3D(boolean flag) {
      createFloorRegion3D = flag;
   }

   /** enables creation or deletion of 3D-representations depending on given configuration*/
   public void manageRepresentations(RoomObject roomObject) {
      // only FloorRegion is supported yet
      if (roomObject instanceof FloorRegion) {
         FloorRegion fr = (FloorRegion) roomObject;
         EroomViewer pl = fr.getRoom();
         // The existing 3D representation decides the action, so repeated calls are idempotent:
         // one is added only when missing and removed only when present.
         Representation3D oldRep = fr.findRepresentation3D();
         if (create3D && createFloorRegion3D) {
            if (oldRep == null) {
               FloorRegion3D newRep = new FloorRegion3D(fr);
               fr.addRepresentation(newRep);
               // Registration with the viewer happens only when the region belongs to a room;
               // otherwise the new representation is just attached to the object.
               if (pl != null) {
                  pl.registerRepresentation(newRep);
               }
            }
         } else {
            if (oldRep != null) {
               if (pl != null) {
                  // The viewer drops the representation before it is detached from the region.
                  pl.unregisterRepresentation(oldRep);
               }
               fr.removeRepresentation(oldRep);
            }
         }
      } else {
            // Every type other than `FloorRegion` is rejected here, unlike
            // `createRepresentations`, which silently skips unknown types.
            throw new IllegalArgumentException("only FloorRegion objects are currently supported");
      }
   }
}
