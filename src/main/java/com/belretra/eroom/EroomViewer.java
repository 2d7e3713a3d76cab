/*
 * Holds the room objects of a plan scene. It links each object's 2D representations to the drawing
 * panel and its 3D representations to the X3D browser, and routes mouse and key input either to
 * the current command or to the base scene's selection handling. Representations of the class tied
 * to the focused view update at once; the rest wait in a queue that a timer drains on the event
 * thread. Selection lives in selectedObject together with multiSelection, and even a single pick
 * is tracked inside multiSelection so a later toggle can grow it into a group. The constructor
 * puts multiSelection and origin at list positions 0 and 1, which clear and isEmpty rely on.
 */
package com.belretra.eroom;

import com.belretra.eroom.command.Command;
import com.belretra.eroom.representation.MultiSelection2D;
import com.belretra.eroom.representation.Origin2D;
import com.belretra.eroom.representation.PropertiesRepresentation;
import com.belretra.eroom.representation.Representation;
import com.belretra.eroom.representation.Representation2D;
import com.belretra.eroom.representation.Representation3D;
import com.belretra.eroom.undoable.ChangeSelectionAction;
import com.belretra.eroom.undoable.DeleteObjectAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Timer;
import com.belretra.util.TimerEvent;
import com.belretra.util.TimerListener;
import com.belretra.util.UndoManager;
import com.belretra.util.Utilities;
import com.belretra.x3d.X3DBrowser;
import com.belretra.xml.XMLParseable;
import com.belretra.xml.XMLWriteable;
import com.belretra.xml.XMLWriter;

import esign.AffineTransform2D;
import esign.AngleUnit;
import esign.AreaUnits;
import esign.Bounds3D;
import esign.DrawingPanel;
import esign.ErrorDialogs;
import esign.LengthUnits;
import esign.MessageLog;
import esign.NamedElement;
import esign.OutlineBuilder;
import esign.PatternManager;
import esign.ProgressMonitor;
import esign.Scene2;
import esign.SettingsEntry;
import esign.SymbolTable;
import esign.UndoHistory;
import esign.Vector2d;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.ListModel;

public class EroomViewer extends Scene2 implements XMLWriteable, XMLParseable, TimerListener, FocusListener {
    private static Logger log = Logger.getLogger("com.belretra.eroom.EroomViewer");
    public X3DBrowser browser;
    /**
     * Every object in the scene, in insertion order. multiSelection sits at index 0 and origin at
     * index 1, and they stay there because clear only removes from index 2 onward.
     */
    public List objects;
    /**
     * Null, a single object, or multiSelection itself for a group. selectObject and deselectObject
     * keep it in step with the object's selected flag and the properties panel representation.
     */
    public RoomObject selectedObject;
    public MultiSelection multiSelection;
    /**
     * Created on the first listener added, so fireSelectionChanged has to allow null.
     */
    public Vector selectionListeners;
    public PropertiesPanel propertiesPanel;
    public Command command;
    public Origin origin;
    public boolean angleSnap;
    public Vector2d gridSpacing;
    public boolean gridVisible;
    public boolean gridSnap;
    public boolean useAntialiasing;
    public boolean noAntialiasingWhileAdjusting;
    public boolean keyEventsEnabled;
    public PatternManager patternManager;
    public ListModel patterns;
    public EroomListener listener;
    /**
     * updateRepresentation runs representations of this class immediately. The focus listener
     * switches it between the 2D, 3D and properties classes.
     */
    public Class fastRepresentationClass;
    public UpdateThread updateThread;
    public boolean representationUpdateEnabled;
    public Timer updateTimer;
    /**
     * Representations waiting for a deferred update. Each appears at most once, because
     * updateRepresentation removes an entry before adding it.
     */
    public Vector pendingRepresentations;
    public UndoHistory undoManager;
    public UpdateRepresentation updateRepresentationTask;
    /**
     * Set on each selection press in the drawing panel and true while Shift is up. Area selection
     * uses it as the replace flag, and it also gates drag forwarding to the picked representation.
     */
    public boolean multiSelectMode;

    /** Updates all queued representations that are still live and empties the queue. */
    public class UpdateRepresentation implements Runnable {
        @Override
        public void run() {
            Representation representation;
            Enumeration enumeration = EroomViewer.this.pendingRepresentations.elements();
            while (enumeration.hasMoreElements()) {
                // Representations that are no longer live are skipped here, but they still leave
                // the queue when it is emptied below.
                if ((representation = (Representation) enumeration.nextElement()).isLive()) {
                    representation.update();
                }
            }
            EroomViewer.this.pendingRepresentations.removeAllElements();
        }
    }

    public EroomViewer(DrawingPanel drawingPanel, X3DBrowser browser) {
        super(drawingPanel);
        this.selectionListeners = null;
        this.angleSnap = false;
        this.gridVisible = false;
        this.gridSnap = false;
        this.useAntialiasing = true;
        this.noAntialiasingWhileAdjusting = true;
        this.keyEventsEnabled = true;
        this.fastRepresentationClass = PropertiesRepresentation.class;
        this.objects = new Vector();
        this.representationUpdateEnabled = true;
        this.pendingRepresentations = new Vector();
        this.updateRepresentationTask = new UpdateRepresentation();
        this.multiSelectMode = false;
        this.browser = browser;
        // clear, deleteSelectedObject and getDeletableObjects do nothing while this update thread
        // is active.
        this.updateThread = new UpdateThread(this);
        (this.updateTimer = new Timer("Update3DTimer", "update", 500, 1, true, 5)).addTimerListener(this);
        // From here on timeIntervalExpired fires repeatedly and posts the queue drain to the event
        // thread. setUpdateInterval changes the timer's interval field.
        this.updateTimer.start();
        // Focus changes on the drawing panel, and on the browser's component when it has one,
        // drive fastRepresentationClass.
        drawingPanel.getContainer().addFocusListener(this);
        final Component component = browser.getComponent();
        if (component != null) {
            component.addFocusListener(this);
        }
        // The length, area and angle unit tables are each reset to a single unit: metres, square
        // metres and the degree sign.
        final SettingsEntry lengthEntry;
        (lengthEntry = LengthUnits.getUnitTable()).setSymbol("m");
        final SymbolTable lengthSymbols;
        (lengthSymbols = LengthUnits.getUnitSystem()).clear();
        lengthSymbols.define("m", 2);
        final SettingsEntry areaEntry;
        (areaEntry = AreaUnits.getConverter()).addUnit("m2");
        areaEntry.setSymbol("m2");
        final SymbolTable areaSymbols;
        (areaSymbols = AreaUnits.getUnitSystem()).clear();
        areaSymbols.define("m2", 2);
        final SettingsEntry angleEntry;
        (angleEntry = AngleUnit.getUnitTable()).addUnit("\u00b0");
        angleEntry.setSymbol("\u00b0");
        final SymbolTable angleSymbols;
        (angleSymbols = AngleUnit.getUnitSystem()).clear();
        angleSymbols.define("\u00b0", 1);
        (this.multiSelection = new MultiSelection()).addRepresentation(new MultiSelection2D(this.multiSelection));
        this.addObject(this.multiSelection);
        (this.origin = new Origin()).addRepresentation(new Origin2D(this.origin));
        this.addObject(this.origin);
    }

    public double getOriginX() {
        return this.origin.position.x;
    }

    public double getOriginY() {
        return this.origin.position.y;
    }

    public Vector2d getOrigin() {
        return this.origin.position;
    }

    /**
     * Updates the origin's existing position object instead of replacing the reference, so a
     * vector obtained from getOrigin still belongs to the origin.
     */
    public void setOrigin(final Vector2d position) {
        this.origin.position.set(position);
    }

    public PatternManager getPatternManager() {
        return this.patternManager;
    }

    public void setPatternManager(final PatternManager patternManager) {
        this.patternManager = patternManager;
    }

    public ListModel getPatterns() {
        return this.patterns;
    }

    public void setPatterns(final ListModel patterns) {
        this.patterns = patterns;
    }

    public void setEroomListener(final EroomListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no listener is set.
     */
    public ProgressMonitor createProgressMonitor() {
        ProgressMonitor progressMonitor = null;
        if (this.listener != null) {
            progressMonitor = this.listener.createProgressBarMonitor(false);
        }
        return progressMonitor;
    }

    /**
     * Walks every ancestor of the panel's container and keeps the last Frame it meets, which is
     * the outermost one. Returns null when there is none.
     */
    public Frame getFrame() {
        Frame frame = null;
        for (Container parent = this.drawingPanel.getContainer(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Frame) {
                frame = (Frame)parent;
            }
        }
        return frame;
    }

    public void showMessage(final String s) {
        // Message type 1 is JOptionPane.INFORMATION_MESSAGE.
        JOptionPane.showMessageDialog(this.getFrame(), s, ApplicationConfig.getLocalizedString("MESSAGE"), 1);
    }

    public void showMessages(final String s, final MessageLog messageLog) {
        ErrorDialogs.showTableDialog(this.getFrame(), s, messageLog, null, ApplicationConfig.getLocalizedString("MESSAGE"), 1);
    }

    /**
     * A representation updates at once only while updates are enabled and it belongs to the
     * focused view's class. Otherwise it is moved to the end of the queue. For example, with the
     * drawing panel focused, a Representation2D updates immediately, while a Representation3D of
     * the same object waits for the next timer tick.
     */
    public void updateRepresentation(final Representation representation) {
        if (this.representationUpdateEnabled && this.fastRepresentationClass.isInstance(representation)) {
            representation.update();
        }
        else {
            this.pendingRepresentations.removeElement(representation);
            this.pendingRepresentations.addElement(representation);
        }
    }

    public boolean isRepresentationUpdateEnabled() {
        return this.representationUpdateEnabled;
    }

    /**
     * Calls that do not change the flag are ignored. Enabling flushes the queue and then restarts
     * the timer; disabling stops the timer and then flushes. Anything queued while updates are
     * disabled waits until they are enabled again, or until updateRepresentationsImmediately or
     * rescaleViews runs.
     */
    public void setRepresentationUpdateEnabled(final boolean representationUpdateEnabled) {
        if (this.representationUpdateEnabled == representationUpdateEnabled) {
            return;
        }
        this.representationUpdateEnabled = representationUpdateEnabled;
        if (representationUpdateEnabled) {
            this.updateRepresentationTask.run();
            this.updateTimer.start();
        }
        else {
            this.updateTimer.stop();
            this.updateRepresentationTask.run();
        }
    }

    public void setUpdateInterval(final int interval) {
        this.updateTimer.interval = interval;
    }

    @Override
    public void timeIntervalExpired(final TimerEvent timerEvent) {
        EventQueue.invokeLater(this.updateRepresentationTask);
    }

    /**
     * Drains on the calling thread while holding the queue's monitor, which Vector's own
     * synchronized methods also use.
     */
    public void updateRepresentationsImmediately() {
        synchronized (this.pendingRepresentations) {
            this.updateRepresentationTask.run();
        }
    }

    public void setFastUpdates(final Class fastRepresentationClass) {
        this.fastRepresentationClass = fastRepresentationClass;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        if (focusEvent.getSource() == this.drawingPanel.getContainer()) {
            this.fastRepresentationClass = Representation2D.class;
        }
        else if (focusEvent.getSource() == this.browser.getComponent()) {
            this.fastRepresentationClass = Representation3D.class;
        }
        else {
            this.fastRepresentationClass = PropertiesRepresentation.class;
        }
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        this.fastRepresentationClass = PropertiesRepresentation.class;
    }

    /**
     * Makes one pass in list order: i is the candidate id and n is one above the largest id or
     * candidate seen so far. When an object holds the candidate, the candidate jumps to n and n
     * grows; a larger id only raises n. For example, ids 0, 1, 5 return 2, and ids 1, 0 also
     * return 2. The result depends on list order, and insertObject checks for a clash after
     * assigning it.
     */
    public int createID() {
        int n = 1;
        int i = 0;
        for (final RoomObject roomObject : (List<RoomObject>) this.objects) {
            if (roomObject.id == i) {
                i = n++;
            }
            else if (roomObject.id >= n) {
                n = roomObject.id + 1;
            }
        }
        return i;
    }

    /**
     * Linear search that returns the first object with that id, or null.
     */
    public RoomObject getObjectByID(final int n) {
        RoomObject roomObject = null;
        for (final RoomObject roomObject2 : (List<RoomObject>) this.objects) {
            if (roomObject2.id == n) {
                roomObject = roomObject2;
                break;
            }
        }
        return roomObject;
    }

    public List getObjects() {
        return this.objects;
    }

    public void addObject(final RoomObject roomObject) {
        this.insertObject(roomObject, null);
    }

    /**
     * An object already in the list is ignored. An id of -1 gets a fresh one from createID.
     */
    public final void insertObject(final RoomObject roomObject, final RoomObject roomObject2) {
        if (this.objects.contains(roomObject)) {
            return;
        }
        if (roomObject.id == -1) {
            roomObject.id = this.createID();
        }
        // On a clash, the new object's id becomes the low 32 bits of the current time, and the
        // clash is logged at SEVERE with a stack trace. The loop then continues with the new id,
        // so later entries are checked against it.
        for (final RoomObject roomObject3 : (List<RoomObject>) this.objects) {
            if (roomObject3.id == roomObject.id) {
                EroomViewer.log.severe("!!!Severe problem in addObject(): old object " + roomObject3 + " and " + roomObject + " have same id " + roomObject3.id + "");
                final int n;
                roomObject.id = (n = (int)System.currentTimeMillis());
                EroomViewer.log.log(Level.SEVERE, "generating and assigning random ID " + n + "", new RuntimeException());
            }
        }
        // The object is in the list and knows its scene before createName, registerUse and
        // processAdd run.
        this.objects.add(roomObject);
        roomObject.room = this;
        final String name;
        // A null or empty name is replaced by createName's result, unless that result is null.
        if ((roomObject.getName() == null || roomObject.getName().length() == 0) && (name = roomObject.createName()) != null) {
            roomObject.setName(name);
        }
        if (roomObject.representations != null) {
            // 2D representations register with this scene and 3D ones with the browser. The
            // matching representation of roomObject2 is passed as registerUse's second argument,
            // or null when roomObject2 is null.
            for (int i = 0; i < roomObject.representations.length; ++i) {
                if (roomObject.representations[i] instanceof Representation2D) {
                    Representation2D representation = null;
                    if (roomObject2 != null) {
                        representation = roomObject2.findRepresentation2D();
                    }
                    ((Representation2D)roomObject.representations[i]).registerUse(this, representation);
                }
                else if (roomObject.representations[i] instanceof Representation3D) {
                    Representation3D representation2 = null;
                    if (roomObject2 != null) {
                        representation2 = roomObject2.findRepresentation3D();
                    }
                    ((Representation3D)roomObject.representations[i]).registerUse(this.browser, representation2);
                }
            }
        }
        roomObject.processAdd();
    }

    /**
     * Returns false for null, and also when the object has a parent lacking a representation of
     * the same kind; in both cases nothing is registered. Without a parent, null is passed as the
     * second argument. A representation that is neither 2D nor 3D is not registered but still
     * yields true.
     */
    public boolean registerRepresentation(final Representation representation) {
        if (representation == null) {
            return false;
        }
        final RoomObject parent = representation.getRoomObject().getParent();
        if (representation instanceof Representation2D) {
            Representation2D representation2 = null;
            if (parent != null && (representation2 = parent.findRepresentation2D()) == null) {
                return false;
            }
            ((Representation2D)representation).registerUse(this, representation2);
        }
        else if (representation instanceof Representation3D) {
            Representation3D representation3 = null;
            if (parent != null && (representation3 = parent.findRepresentation3D()) == null) {
                return false;
            }
            ((Representation3D)representation).registerUse(this.browser, representation3);
        }
        return true;
    }

    /**
     * Only 2D and 3D representations are released; null and other kinds are ignored.
     */
    public void unregisterRepresentation(final Representation representation) {
        if (representation == null) {
            return;
        }
        if (representation instanceof Representation2D) {
            ((Representation2D)representation).unregisterUse();
        }
        else if (representation instanceof Representation3D) {
            ((Representation3D)representation).unregisterUse();
        }
    }

    /**
     * Forwards the flag to every object, including multiSelection and origin.
     */
    public void captureRepresentations(final boolean captureRepresentations) {
        for (final RoomObject roomObject : (List<RoomObject>) this.objects) {
            roomObject.captureRepresentations(captureRepresentations);
        }
    }

    public void removeObject(final RoomObject roomObject) {
        int n;
        if ((n = this.objects.indexOf(roomObject)) != -1) {
            this.removeObjectAt(n);
        }
    }

    /**
     * Out-of-range indices are ignored. Selection is fixed up before removal: removing the
     * selected object clears the whole selection, while a member of the current group is only
     * dropped from multiSelection.
     */
    public void removeObjectAt(final int n) {
        if (n < 0 || n >= this.objects.size()) {
            return;
        }
        final RoomObject roomObject = (RoomObject)this.objects.get(n);
        if (roomObject != this.selectedObject) {
            if (this.selectedObject == this.multiSelection) {
                this.multiSelection.removeObject(roomObject);
            }
        }
        else {
            this.setSelectedObjects(null, true);
        }
        // processRemoval runs while the object is still listed and attached to this scene. Its
        // dimensioning links and registrations are dropped next, and only then is it detached and
        // removed.
        roomObject.processRemoval();
        roomObject.disconnectDimensioningLines();
        unregisterRepresentations(roomObject);
        roomObject.room = null;
        this.objects.remove(roomObject);
    }

    /**
     * Null entries in the representations array are skipped.
     */
    private static void unregisterRepresentations(final RoomObject roomObject) {
        if (roomObject.representations != null) {
            for (int i = 0; i < roomObject.representations.length; ++i) {
                Representation representation;
                if ((representation = roomObject.representations[i]) != null) {
                    if (representation instanceof Representation2D) {
                        ((Representation2D)representation).unregisterUse();
                    }
                    else if (representation instanceof Representation3D) {
                        ((Representation3D)representation).unregisterUse();
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the update thread is active. Otherwise it stops any running command,
     * clears the selection, and removes index 2 repeatedly until only multiSelection and origin
     * remain. The listener is told last.
     */
    public void clear() {
        if (this.updateThread.isActive()) {
            return;
        }
        if (this.command != null) {
            this.command.stop();
        }
        this.setSelectedObjects(null, true);
        while (this.objects.size() != 2) {
            this.removeObjectAt(2);
        }
        if (this.listener != null) {
            this.listener.cleared();
        }
    }

    /**
     * True when only multiSelection and origin are left.
     */
    public boolean isEmpty() {
        return this.objects.size() <= 2;
    }

    public void addEroomSelectionListener(final EroomSelectionListener eroomSelectionListener) {
        if (this.selectionListeners == null) {
            this.selectionListeners = new Vector();
        }
        this.selectionListeners.add(eroomSelectionListener);
    }

    public void removeEroomSelectionListener(final EroomSelectionListener eroomSelectionListener) {
        if (this.selectionListeners != null) {
            this.selectionListeners.remove(eroomSelectionListener);
        }
    }

    /**
     * Walks the listeners from last to first, so a listener that removes itself during its
     * callback does not make the loop skip another.
     */
    public final void fireSelectionChanged() {
        if (this.selectionListeners == null) {
            return;
        }
        for (int i = this.selectionListeners.size() - 1; i >= 0; --i) {
            ((EroomSelectionListener)this.selectionListeners.get(i)).selectionChanged();
        }
    }

    /**
     * With b true the selection is replaced by selectedObject, or cleared when it is null. With b
     * false, selectedObject is toggled in multiSelection. Passing multiSelection itself is
     * ignored.
     */
    public void setSelectedObjects(final RoomObject selectedObject, final boolean b) {
        if (this.multiSelection != null && selectedObject == this.multiSelection) {
            return;
        }
        // The undo action is built before the selection changes and executed after it. While the
        // UndoManager is executing, no action is built, so the change records no undo step.
        ChangeSelectionAction changeSelectionAction = null;
        if (!UndoManager.getInstance().isExecuting()) {
            changeSelectionAction = new ChangeSelectionAction(this);
        }
        // Even a single selection is stored in multiSelection, so a later toggle can add to it.
        if (b) {
            if (this.selectedObject != null) {
                this.multiSelection.removeAll();
                this.deselectObject();
            }
            if (selectedObject != null) {
                this.multiSelection.addObject(selectedObject);
                this.selectObject(selectedObject);
            }
            this.selectedObject = selectedObject;
        }
        else {
            final int toggleObject;
            // A result above 1 makes multiSelection the selected object, or only refreshes its
            // representations if it already is. A result of 1 selects the one remaining member
            // directly, and 0 leaves nothing selected. For example, if toggling a second object
            // onto a single selection returns 2, the selection moves from that object to
            // multiSelection.
            if ((toggleObject = this.multiSelection.toggleObject(selectedObject)) > 1) {
                if (this.selectedObject != this.multiSelection) {
                    if (this.selectedObject != null) {
                        this.deselectObject();
                    }
                    this.selectObject(this.multiSelection);
                }
                else {
                    this.multiSelection.updateRepresentations();
                }
            }
            else {
                if (this.selectedObject != null) {
                    this.deselectObject();
                }
                if (toggleObject == 1) {
                    this.selectObject(this.multiSelection.first());
                }
            }
        }
        // The properties panel and listeners are told once the state is final. A failure of the
        // undo action is only logged and does not roll back the selection.
        this.propertiesPanel.setTarget(this.selectedObject);
        this.fireSelectionChanged();
        if (changeSelectionAction != null) {
            try {
                changeSelectionAction.execute(true);
            }
            catch (Exception ex) {
                EroomViewer.log.log(Level.SEVERE, "", ex);
            }
        }
    }

    /**
     * Follows the same outcome rules as setSelectedObjects with b false, but toggles every array
     * element and decides by the last toggle's result. An empty array does nothing in toggle mode
     * and clears any selection in replace mode.
     */
    public void setSelectedObjectsList(final RoomObject[] array, final boolean b) {
        if (array.length == 0 && !b) {
            return;
        }
        ChangeSelectionAction changeSelectionAction = null;
        if (!UndoManager.getInstance().isExecuting()) {
            changeSelectionAction = new ChangeSelectionAction(this);
        }
        // In replace mode an existing selection is emptied first, so the toggles below add the
        // array's objects to an empty group.
        if (b && this.selectedObject != null) {
            this.multiSelection.removeAll();
            this.deselectObject();
        }
        int toggleObject = 0;
        for (int i = 0; i < array.length; ++i) {
            toggleObject = this.multiSelection.toggleObject(array[i]);
        }
        if (toggleObject > 1) {
            if (this.selectedObject != this.multiSelection) {
                if (this.selectedObject != null) {
                    this.deselectObject();
                }
                this.selectObject(this.multiSelection);
            }
            else {
                this.multiSelection.updateRepresentations();
            }
        }
        else {
            if (this.selectedObject != null) {
                this.deselectObject();
            }
            if (toggleObject == 1) {
                this.selectObject(this.multiSelection.first());
            }
        }
        this.propertiesPanel.setTarget(this.selectedObject);
        this.fireSelectionChanged();
        if (changeSelectionAction != null) {
            try {
                changeSelectionAction.execute(true);
            }
            catch (Exception ex) {
                EroomViewer.log.log(Level.SEVERE, "", ex);
            }
        }
    }

    /**
     * Collects every object whose bounds intersect the box, skipping the origin and the
     * multiselection. It then replaces or toggles the selection with them according to b.
     */
    public void setSelectedObjectsFromBounds(final Bounds3D bounds3D, final boolean b) {
        final List list = new ArrayList();
        for (final RoomObject next : (List<RoomObject>) this.objects) {
            if (!(next instanceof Origin) && !(next instanceof MultiSelection)) {
                final Bounds3D bounds = next.getBounds();
                if (bounds3D.intersects(bounds.x, bounds.y, bounds.z, bounds.width, bounds.height, bounds.depth)) {
                    list.add(next);
                }
            }
        }
        this.setSelectedObjectsList((RoomObject[])list.toArray(new RoomObject[list.size()]), b);
    }

    /**
     * Attaching the properties panel's representation makes the panel follow the selected object;
     * deselectObject detaches it again.
     */
    private void selectObject(final RoomObject selectedObject) {
        selectedObject.setSelected(true);
        selectedObject.addRepresentation(this.propertiesPanel.getRepresentation());
        this.selectedObject = selectedObject;
    }

    /**
     * Requires a non-null selectedObject, and every caller checks for that first.
     */
    private void deselectObject() {
        this.selectedObject.removeRepresentation(this.propertiesPanel.getRepresentation());
        this.selectedObject.setSelected(false);
        this.selectedObject = null;
    }

    public RoomObject getSelectedObject() {
        return this.selectedObject;
    }

    /**
     * Returns an empty array, the members of multiSelection, or the single selected object.
     */
    public RoomObject[] getSelectedObjectsList() {
        RoomObject[] array;
        if (this.selectedObject == null) {
            array = new RoomObject[0];
        }
        else if (this.selectedObject instanceof MultiSelection) {
            final List list = ((MultiSelection)this.selectedObject).getObjects();
            array = (RoomObject[])list.toArray(new RoomObject[list.size()]);
        }
        else {
            array = new RoomObject[1];
            array[0] = this.selectedObject;
        }
        return array;
    }

    /**
     * Returns false without deleting while the update thread is active. Floors and the origin are
     * never deleted: selecting one yields false, though the rest of a group is still removed.
     * Nothing selected yields true.
     */
    public boolean deleteSelectedObject() {
        if (this.updateThread.isActive()) {
            return false;
        }
        if (this.command != null) {
            this.command.stop();
        }
        boolean b = true;
        if (this.selectedObject != null) {
            if (this.selectedObject == this.multiSelection) {
                final List objects;
                final int size = (objects = this.multiSelection.getObjects()).size();
                final Vector vector = new Vector<RoomObject>(size);
                for (final RoomObject roomObject : (List<RoomObject>) objects) {
                    if (roomObject instanceof Floor || roomObject instanceof Origin) {
                        b = false;
                    }
                    else {
                        vector.addElement(roomObject);
                    }
                }
                // The deletable members are toggled out of the group in one call and only then
                // removed. A floor left alone in the group ends up selected by itself.
                final RoomObject[] array = (RoomObject[])Utilities.toArray(vector, RoomObject.class);
                this.setSelectedObjectsList(array, false);
                for (int i = 0; i < array.length; ++i) {
                    this.removeObject(array[i]);
                }
            }
            else if (this.selectedObject instanceof Floor || this.selectedObject instanceof Origin) {
                b = false;
            }
            else {
                this.removeObject(this.selectedObject);
            }
        }
        return b;
    }

    /**
     * With b false every object is a candidate; with b true only the current selection is. Floors,
     * origins and the multiselection are filtered out. A running command is stopped, and an empty
     * array is returned while the update thread is active.
     */
    public RoomObject[] getDeletableObjects(final boolean b) {
        if (this.updateThread.isActive()) {
            return new RoomObject[0];
        }
        if (this.command != null) {
            this.command.stop();
        }
        List candidates = this.objects;
        if (b) {
            if (this.selectedObject == this.multiSelection) {
                candidates = this.multiSelection.getObjects();
            }
            else {
                candidates = new ArrayList(1);
                if (this.selectedObject != null) {
                    candidates.add(this.selectedObject);
                }
            }
        }
        final ArrayList<RoomObject> list = new ArrayList<RoomObject>(candidates.size());
        for (final RoomObject roomObject : (List<RoomObject>) candidates) {
            if (roomObject instanceof Floor || roomObject instanceof Origin || roomObject instanceof MultiSelection) {
                continue;
            }
            list.add(roomObject);
        }
        return list.toArray(new RoomObject[list.size()]);
    }

    /**
     * Re-applies the current selection in replace mode. Group members are copied into an array
     * first, because replace mode empties multiSelection before toggling them back in.
     */
    public void refreshSelectedObject() {
        if (this.selectedObject != null) {
            if (this.selectedObject == this.multiSelection) {
                final List list = this.multiSelection.getObjects();
                this.setSelectedObjectsList((RoomObject[])list.toArray(new RoomObject[list.size()]), true);
                return;
            }
            // A single object is deselected and selected again, which reattaches the properties
            // panel representation.
            this.setSelectedObjects(this.selectedObject, true);
        }
    }

    public PropertiesPanel getPropertiesPanel() {
        return this.propertiesPanel;
    }

    public void setPropertiesPanel(final PropertiesPanel propertiesPanel) {
        this.propertiesPanel = propertiesPanel;
    }

    public void addCommandPanel(final CommandPanel commandPanel) {
        commandPanel.room = this;
    }

    public UndoHistory getUndoManager() {
        return this.undoManager;
    }

    public void setUndoManager(final UndoHistory undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Finds the nearest free end of another wall outside the exclusion vector, skipping end index
     * n. The starting bound is 0.1 squared, so only ends closer than 0.1 qualify. For example,
     * with the point at (2.0, 3.05), an end at (2.0, 3.0) has squared distance 0.0025 and wins
     * unless another end is closer. Returns whether connectTo was called.
     */
    public boolean attachWall(final Wall wall, final int n, final double n2, final double n3, final Vector vector) {
        double n4 = 0.010000000000000002;
        Wall wall2 = null;
        for (final RoomObject roomObject : (List<RoomObject>) this.objects) {
            if (roomObject instanceof Wall && !vector.contains(roomObject)) {
                final Wall wall3 = (Wall)roomObject;
                for (int i = 0; i < 2; ++i) {
                    if (i != n && wall3.getNeighbour(i) == null) {
                        Vector2d vector2d;
                        final double n5 = (vector2d = wall3.getPoint(i)).x - n2;
                        final double n6 = vector2d.y - n3;
                        final double n7;
                        if ((n7 = n5 * n5 + n6 * n6) < n4) {
                            n4 = n7;
                            wall2 = wall3;
                        }
                    }
                }
            }
        }
        if (wall2 != null) {
            wall.connectTo(wall2, n);
        }
        return wall2 != null;
    }

    /**
     * The wall and its neighbours are excluded from every search. An end that already has a
     * neighbour is not reattached, and a successful attach ends the method. Otherwise the end
     * snaps to the nearest point within 0.1 on other walls' polygons or at the origin. Failing
     * that it goes to the grid, which stores the raw position when grid snap is off.
     */
    public void snapWallPoint(final Wall wall, final int n, final double n2, final double n3) {
        final double n4 = 0.1;
        final Vector vector = new Vector();
        final Vector<Wall> vector2 = new Vector<Wall>();
        vector2.addElement(wall);
        if (wall.neighbours[0] != null) {
            vector2.addElement(wall.neighbours[0]);
        }
        if (wall.neighbours[1] != null) {
            vector2.addElement(wall.neighbours[1]);
        }
        boolean b;
        if (wall.neighbours[n] != null) {
            b = false;
        }
        else {
            b = this.attachWall(wall, n, n2, n3, vector2);
        }
        if (b) {
            return;
        }
        for (final RoomObject roomObject : (List<RoomObject>) this.objects) {
            if (roomObject instanceof Wall && !vector2.contains(roomObject)) {
                vector.addElement(((Wall)roomObject).getWallPolygon());
            }
        }
        vector.addElement(this.origin.getPoint());
        final double[] findNearestPoint = OutlineBuilder.findNearestPoint(vector, n2, n3, n4);
        final Vector2d point = wall.getPoint(n);
        if (findNearestPoint != null) {
            point.set(findNearestPoint[0], findNearestPoint[1]);
        }
        else {
            this.snapToGrid(point, n2, n3, n4);
        }
    }

    /**
     * Looks first for an existing point of another object within 0.1, using the same squared bound
     * as attachWall. The nearest one goes to snapped together with its index and n, and the method
     * returns true. Otherwise point n moves to the nearest spot within 0.1 on the other objects'
     * aligning polygons, or to the grid, and the method returns false.
     */
    public boolean snapPoint(final RoomObject roomObject, final int n, final double n2, final double n3) {
        double n4 = 0.010000000000000002;
        final Vector<RoomObject> vector = new Vector<RoomObject>();
        vector.addElement(roomObject);
        RoomObject roomObject2 = null;
        int n5 = -1;
        for (final RoomObject roomObject3 : (List<RoomObject>) this.objects) {
            Vector polygon;
            // Objects whose getPoints returns null are skipped.
            if ((polygon = roomObject3.getPoints()) != null && !vector.contains(roomObject3)) {
                for (int size = polygon.size(), i = 0; i < size; ++i) {
                    final Vector2d vector2d;
                    final double n6 = (vector2d = (Vector2d)polygon.elementAt(i)).x - n2;
                    final double n7 = vector2d.y - n3;
                    final double n8;
                    if ((n8 = n6 * n6 + n7 * n7) < n4) {
                        n4 = n8;
                        roomObject2 = roomObject3;
                        n5 = i;
                    }
                }
            }
        }
        if (roomObject2 != null) {
            roomObject.snapped(roomObject2, n5, n);
        }
        else {
            final Vector vector2 = new Vector();
            for (final RoomObject roomObject4 : (List<RoomObject>) this.objects) {
                if (vector.contains(roomObject4)) {
                    continue;
                }
                roomObject4.getAligningPolygons(roomObject, vector2);
            }
            final double[] findNearestPoint = OutlineBuilder.findNearestPoint(vector2, n2, n3, 0.1);
            final Vector2d point = roomObject.getPoint(n);
            if (findNearestPoint != null) {
                point.set(findNearestPoint[0], findNearestPoint[1]);
            }
            else {
                this.snapToGrid(point, n2, n3, 0.1);
            }
        }
        return roomObject2 != null;
    }

    /**
     * Always stores (n, n2) first. With grid snap on, each axis moves separately to the nearest
     * grid line through the origin when it lies within n3 of one. For example, with origin 0,
     * spacing 0.5 and tolerance 0.1, x = 1.97 leaves remainder 0.47, above 0.4, so x becomes 2.0;
     * x = 1.8 leaves 0.3 and stays. Math.abs covers Java's negative remainders. gridSpacing must
     * already be set by setGrid.
     */
    public boolean snapToGrid(final Vector2d vector2d, final double n, final double n2, final double n3) {
        boolean b = false;
        vector2d.set(n, n2);
        if (this.gridSnap) {
            double abs;
            if ((abs = Math.abs((n - this.origin.position.x) % this.gridSpacing.x)) < n3 || abs > this.gridSpacing.x - n3) {
                vector2d.x = Math.round((n - this.origin.position.x) / this.gridSpacing.x) * this.gridSpacing.x + this.origin.position.x;
                b = true;
            }
            double abs2;
            if ((abs2 = Math.abs((n2 - this.origin.position.y) % this.gridSpacing.y)) < n3 || abs2 > this.gridSpacing.y - n3) {
                vector2d.y = Math.round((n2 - this.origin.position.y) / this.gridSpacing.y) * this.gridSpacing.y + this.origin.position.y;
                b = true;
            }
        }
        return b;
    }

    public void setAngleSnap(final boolean angleSnap) {
        this.angleSnap = angleSnap;
    }

    public boolean isAngleSnap() {
        return this.angleSnap;
    }

    /**
     * The grid is drawn from a copy of the origin taken now, so it does not follow later origin
     * moves until setGrid runs again. Snapping uses gridSpacing even while the grid is hidden.
     */
    public void setGrid(final boolean gridVisible, final boolean gridSnap, final Vector2d gridSpacing) {
        this.gridVisible = gridVisible;
        this.gridSnap = gridSnap;
        this.gridSpacing = gridSpacing;
        if (gridVisible) {
            this.drawingPanel.setGrid(new Vector2d(this.origin.position.x, this.origin.position.y), gridSpacing);
        }
        else {
            this.drawingPanel.setGrid(null, null);
        }
    }

    @Override
    public void setDefaultViewCommand(final int n) {
        if (this.command != null) {
            this.command.stop();
        }
        super.setDefaultViewCommand(n);
    }

    public void setCommand(final Command command) {
        this.command = command;
        this.updateCommandState(command != null);
    }

    /**
     * Acts only when antialiasing is in use and should pause while adjusting. True turns it off.
     * False turns it back on, marks the document dirty and repaints, so the scene is redrawn
     * smoothed.
     */
    public final void updateCommandState(final boolean b) {
        if (this.useAntialiasing && this.noAntialiasingWhileAdjusting) {
            this.drawingPanel.setAntialias(!b);
            if (!b) {
                this.getDocument().dirty = true;
                this.drawingPanel.getContainer().repaint();
            }
        }
    }

    /**
     * The first flag reaches the panel at once; the second only matters on later
     * updateCommandState calls.
     */
    public void setAntialiasingOptions(final boolean useAntialiasing, final boolean noAntialiasingWhileAdjusting) {
        this.useAntialiasing = useAntialiasing;
        this.drawingPanel.setAntialias(useAntialiasing);
        this.noAntialiasingWhileAdjusting = noAntialiasingWhileAdjusting;
    }

    public boolean isUseAntialiasing() {
        return this.useAntialiasing;
    }

    public boolean IsNoAntialiasingWhileAdjusting() {
        return this.noAntialiasingWhileAdjusting;
    }

    @Override
    public final void mouseMoved(final MouseEvent mouseEvent) {
        if (this.command != null) {
            this.screenToWorld(mouseEvent.getX(), mouseEvent.getY());
            this.command.moveEvent(mouseEvent, this.worldPoint[0][0], this.worldPoint[1][0], null);
        }
    }

    @Override
    public final void processDragEvent(final MouseEvent mouseEvent) {
        if (this.command == null) {
            this.updateCommandState(true);
            if (this.activeElement != null && this.interactionMode == 3 && this.multiSelectMode) {
                this.screenToWorld(mouseEvent.getX(), mouseEvent.getY());
                final Object o;
                if ((o = this.findUserData(this.activeElement)) != null) {
                    ((Representation2D)o).processDrag(mouseEvent, this.worldPoint[0][0], this.worldPoint[1][0]);
                }
            }
            else {
                super.processDragEvent(mouseEvent);
            }
        }
        else {
            this.screenToWorld(mouseEvent.getX(), mouseEvent.getY());
            this.command.dragEvent(mouseEvent, this.worldPoint[0][0], this.worldPoint[1][0]);
        }
    }

    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        if (this.command == null) {
            super.mousePressed(mouseEvent);
            if (this.interactionMode == 3) {
                final Component focusOwner;
                // A component other than the drawing panel that holds keyboard focus is sent a
                // FOCUS_LOST event directly (id 1005).
                if ((focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()) != null && focusOwner != this.drawingPanel.getContainer()) {
                    focusOwner.dispatchEvent(new FocusEvent(focusOwner, 1005));
                }
                final int x = mouseEvent.getX();
                final int y = mouseEvent.getY();
                Object o = null;
                if (!this.containsCursor(x, y)) {
                    final NamedElement element = this.contains(x, y);
                    // 0x40 is InputEvent.SHIFT_DOWN_MASK. Without Shift, the pick moves the
                    // highlight and reports the element's active part; with Shift, it only
                    // highlights.
                    this.multiSelectMode = ((mouseEvent.getModifiersEx() & 0x40) == 0x0);
                    this.updateSelectionHighlight(element, this.multiSelectMode);
                    if (this.multiSelectMode) {
                        this.processActivePart(element, true, this.worldPoint[0][0], this.worldPoint[1][0]);
                    }
                    return;
                }
                this.interactionMode = 0;
            }
        }
        else {
            // A target is looked up under the cursor only when the command asks for one; otherwise
            // the press point is converted to world coordinates. 0x1000 is BUTTON3_DOWN_MASK, so
            // b3 is true while the right button is held.
            RoomObject target = null;
            if (this.command.needTarget()) {
                final NamedElement element;
                final Object userData;
                if ((element = this.contains(mouseEvent.getX(), mouseEvent.getY())) != null && (userData = this.findUserData(element)) != null) {
                    target = ((Representation2D)userData).getRoomObject();
                }
            }
            else {
                this.screenToWorld(mouseEvent.getX(), mouseEvent.getY());
            }
            boolean b3 = false;
            if ((mouseEvent.getModifiersEx() & 0x1000) == 0x1000) {
                b3 = true;
            }
            this.command.pressEvent(mouseEvent, this.worldPoint[0][0], this.worldPoint[1][0], b3, target);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        if (this.command == null) {
            super.mouseReleased(mouseEvent);
            this.processActivePart(this.activeElement, false, -1.0, -1.0);
            this.updateCommandState(false);
        }
        else {
            this.command.releaseEvent();
        }
    }

    @Override
    public final void selectArea(final int n, final int n2, final int n3, final int n4) {
        if (n3 == 0 || n4 == 0) {
            return;
        }
        final AffineTransform2D affineTransform2D = this.drawingPanel.getTransform().createInverse();
        this.tempPoints[0][0] = n;
        this.tempPoints[1][0] = n2;
        this.tempPoints[0][1] = n + n3;
        this.tempPoints[1][1] = n2 + n4;
        affineTransform2D.transform(this.tempPoints, 0, this.tempPoints, 0, 2);
        this.setSelectedObjectsFromBounds(new Bounds3D(this.tempPoints[0][0], -10000.0, this.tempPoints[1][0], this.tempPoints[0][1] - this.tempPoints[0][0], 20000.0, this.tempPoints[1][1] - this.tempPoints[1][0]), this.multiSelectMode);
    }

    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        if (this.command == null) {
            super.mouseClicked(mouseEvent);
        }
        else {
            boolean b = false;
            if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
                b = true;
            }
            this.command.clickEvent(b);
        }
    }

    /**
     * With b true, the highlight moves from the active element's representation to the new one,
     * and nothing happens when both share a representation. With b false, only the new one is
     * highlighted, with second argument false.
     */
    private void updateSelectionHighlight(final NamedElement element, final boolean b) {
        Object o = null;
        Object newData = null;
        if (this.activeElement != null) {
            o = this.findUserData(this.activeElement);
        }
        if (element != null) {
            newData = this.findUserData(element);
        }
        if (b) {
            if (o != newData) {
                if (o != null) {
                    ((Representation2D)o).processSelection(false, true);
                }
                if (newData != null) {
                    ((Representation2D)newData).processSelection(true, true);
                }
            }
        }
        else if (newData != null) {
            ((Representation2D)newData).processSelection(true, false);
        }
    }

    /**
     * A null element, or one without user data, is ignored. Any user data found is cast to
     * Representation2D.
     */
    public void processActivePart(final NamedElement element, final boolean b, final double n, final double n2) {
        if (element == null) {
            return;
        }
        Object userData;
        if ((userData = this.findUserData(element)) != null) {
            ((Representation2D)userData).processActivePart(element, b, n, n2);
        }
    }

    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        if (!this.keyEventsEnabled) {
            return;
        }
        if (keyEvent.getKeyCode() == 127) {
            DeleteObjectAction.deleteObjects(this.getDeletableObjects(true));
        }
    }

    public void setKeyEventsEnabled(final boolean keyEventsEnabled) {
        this.keyEventsEnabled = keyEventsEnabled;
    }

    @Override
    public void rescaleViews() {
        if (this.updateRepresentationTask != null) {
            this.updateRepresentationTask.run();
        }
        super.rescaleViews();
    }

    /**
     * Only Standalone objects are written. The origin's position is saved as attributes by
     * writeAttributes.
     */
    public void writeChildren(final XMLWriter xmlWriter) throws IOException {
        for (final RoomObject roomObject : (List<RoomObject>) this.objects) {
            if (roomObject instanceof Standalone) {
                roomObject.writeXML(xmlWriter);
            }
        }
    }

    public void writeAttributes(final XMLWriter xmlWriter) throws IOException {
        xmlWriter.writeAttribute("version", "1.2");
        xmlWriter.writeAttribute("x", Double.toString(this.getOriginX()));
        xmlWriter.writeAttribute("y", Double.toString(this.getOriginY()));
    }

    /**
     * Writes a newline, then the root element with the version and origin attributes, then the
     * standalone objects.
     */
    public void writeXML(final XMLWriter xmlWriter) throws IOException {
        xmlWriter.writeText("\n", false);
        xmlWriter.startElement("EroomConfiguration");
        this.writeAttributes(xmlWriter);
        this.writeChildren(xmlWriter);
        xmlWriter.endElement("EroomConfiguration");
    }

    @Override
    public boolean parseChildren(final Object o, final String anObject) {
        if (o instanceof RoomObject && o instanceof Standalone) {
            this.addObject((RoomObject)o);
            return true;
        }
        EroomViewer.log.warning("'" + anObject + "' not found.");
        return false;
    }

    @Override
    public boolean parseAttributes(final Hashtable hashtable) {
        String anObject;
        if ((anObject = (String)hashtable.get("x")) != null) {
            this.origin.position.x = Double.valueOf(anObject);
        }
        if ((anObject = (String)hashtable.get("y")) != null) {
            this.origin.position.y = Double.valueOf(anObject);
        }
        return true;
    }

    @Override
    public boolean handleCharacterData(final String anObject) {
        return true;
    }

    public void resolveIDs() {
        // Dimensioning lines are set aside in this list while every other object resolves its id
        // references in list order.
        final Vector<RoomObject> vector = new Vector<RoomObject>(this.objects.size());
        for (int i = 0; i < this.objects.size(); ++i) {
            final RoomObject roomObject;
            if ((roomObject = (RoomObject)this.objects.get(i)) instanceof DimensioningLine) {
                vector.add(roomObject);
            }
            else {
                roomObject.resolveIDs();
            }
        }
        // dimensioning lines are resolved last, after the objects they refer to
        final Iterator<RoomObject> iterator2 = vector.iterator();
        while (iterator2.hasNext()) {
            iterator2.next().resolveIDs();
        }
    }
}
