package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Manages multiple queue slots in a cafe setup.
 * Supports customers automatically shifting forward when space opens.
 * Also repositions customers in their allocated positions.
 */
public class CafeCornerCustomerQueue extends GameObject {

    /**
     * Every constructed queue adds itself here; the static pick methods choose among these.
     */
    public static ArrayList<CafeCornerCustomerQueue> allQueues;
    /**
     * Negated direction of the horizontal map scale; it multiplies the 240 and 100 gaps between
     * customers behind the front slot.
     */
    public final int spacingFactor; // Determines spacing multiplier between slots
    public Point anchorPoint = null;   // Anchor point for positioning customers in the front slot
    public ArrayList<QueueSlot> slots; // All queue slots
    public DictionaryKeyValue<Integer, ArrayList<CornerCustomer>> pendingByIndex; // Temp store for pending shifts

    public float baseDepth;
    public float customerScale;

    public CafeCornerCustomerQueue(EntityMapInfo mapInfo) {
        super(369, mapInfo);

        // Falls back to -999 when the property is missing; a non-numeric value makes parseFloat
        // throw.
        baseDepth =  Float.parseFloat(mapInfo.properties.getOrDefault("baseDrawOrder", "-999"));
        // Slot 0 is the front (serving) slot; slots 1 to 9 form the waiting line.
        int QUEUE_SIZE = 10; // Number of slots in the queue

        slots = new ArrayList<>(QUEUE_SIZE);
        this.customerScale = Float.parseFloat(mapInfo.properties.getOrDefault("customerScale","1"));

        for (int i = 0; i < QUEUE_SIZE; i++) {
            slots.add(new QueueSlot(i == 0, customerScale, this)); // First slot typically the "serving" slot
        }

        pendingByIndex = new DictionaryKeyValue<>();
        spacingFactor = -Utility.getDirection(mapInfo.scale[0]);

        if (allQueues == null) {
            allQueues = new ArrayList<>();
        }
        allQueues.add(this);
    }

    /**
     * Randomly picks or selects a queue from all registered queues.
     */
    public static CafeCornerCustomerQueue pickQueue(int selectOption) {
        // Option 0 sorts queues by ascending y and returns a random index from getRandomRange(1,
        // 3); if fewer queues exist than that index, the exception is caught and any queue is
        // picked at random.
        if (selectOption == 0) {
            try {
                ArrayList<CafeCornerCustomerQueue> sortedQueues = new ArrayList<>();
                ArrayList<CafeCornerCustomerQueue> tempQueues = new ArrayList<>();

                for (int i = 0; i < allQueues.size(); i++) {
                    tempQueues.add(allQueues.get(i));
                }

                // Selection sort: the lowest-y queue is taken out each pass, so the loop runs once
                // per queue.
                while (tempQueues.size() > 0) {
                    CafeCornerCustomerQueue leftmostQueue = findLeftmostQueue(tempQueues);
                    sortedQueues.add(leftmostQueue);
                    tempQueues.remove(leftmostQueue); // Remove it from tempQueues after selection
                }
                int finalIndex = PlatformService.getRandomRange(1, 3);
                return sortedQueues.get(finalIndex);
            } catch (Exception e) {
                e.printStackTrace();
                int index = PlatformService.getRandom(allQueues.size());
                return allQueues.get(index);
            }
        } else {
            // select queue with most free slots
            CafeCornerCustomerQueue bestQ = allQueues.get(0);
            int maxFree = bestQ.countFreeSlots(true);
            for (int i = 1; i < allQueues.size(); i++) {
                CafeCornerCustomerQueue q = allQueues.get(i);
                int free = q.countFreeSlots(true);
                if(free > maxFree){
                    bestQ = q;
                    maxFree = free;
                }
            }
            return bestQ;
        }


    }

    /**
     * Randomly picks a queue from all registered queues.
     */
    public static CafeCornerCustomerQueue pickRandomQueue(int selectOption) {
        try {
            ArrayList<CafeCornerCustomerQueue> sortedQueues = new ArrayList<>();
            ArrayList<CafeCornerCustomerQueue> tempQueues = new ArrayList<>();

            for (int i = 0; i < allQueues.size(); i++) {
                tempQueues.add(allQueues.get(i));
            }

            while (tempQueues.size() > 0) {
                CafeCornerCustomerQueue leftmostQueue = findLeftmostQueue(tempQueues);
                sortedQueues.add(leftmostQueue);
                tempQueues.remove(leftmostQueue); // Remove it from tempQueues after selection
            }
            int finalIndex = PlatformService.getRandomRange(1, 3);
           return sortedQueues.get(finalIndex);
        } catch (Exception e) {
            e.printStackTrace();
            int index = PlatformService.getRandom(allQueues.size());
            return allQueues.get(index);
        }
    }


    /** Queue for the customer spawned with this index (see pickQueue). */
    public static CafeCornerCustomerQueue getQueue(int customerIndex) {
        return pickQueue(customerIndex);
    }

    /** Queue for a customer with a full (four-food) order (see pickRandomQueue). */
    public static CafeCornerCustomerQueue getSpecialQueue(int customerIndex) {
        return pickRandomQueue(customerIndex);
    }

    /**
     * Finds the queue with the smallest y position in a list of queues.
     */
    public static CafeCornerCustomerQueue findLeftmostQueue(ArrayList<CafeCornerCustomerQueue> queues) {
        if (queues.size() == 1) return queues.get(0);

        CafeCornerCustomerQueue leftmostQueue = queues.get(0);
        if (leftmostQueue == null) return null;
        float minX = leftmostQueue.position.y;

        for (int i = 1; i < queues.size(); i++) {
            CafeCornerCustomerQueue queue = queues.get(i);
            float queueX = queue.position.y;
            if (queueX < minX) {
                minX = queueX;
                leftmostQueue = queue;
            }
        }

        return leftmostQueue;
    }


    /**
     * Returns true if some, but not all, of the slots behind the front slot are free.
     */
    public final boolean hasFreeSlotsAhead() {
        int freeSlotsIndex = countFreeSlots(false);
        return freeSlotsIndex != 0 && freeSlotsIndex != (slots.size() - 1);
    }

    public final boolean allCustomersReady() {
        // Only slot 1 is checked; an empty slot 1 counts as ready.
        int startIdx = 1; // only the slot right behind the front/serving slot is checked

        QueueSlot firstSlot = slots.get(startIdx);
        if (firstSlot == null) return false;

        ArrayList<CornerCustomer> customers = firstSlot.customers;
        if (customers == null) return false;

        // Check every customer in that slot
        for (int i = 0; i < customers.size(); i++) {
            CornerCustomer c = customers.get(i);

            // getPosition requires the customer to be listed in its queueSlot.
            Point targetPos = c.queueSlot.getPosition(c);

            // If any customer is NOT at target position → queue is not ready
            if (!c.isAtSlot(targetPos)) {
                return false;
            }
        }

        // Everyone has reached their positions
        return true;
    }


    /**
     * Finds the first empty slot in the queue.
     */
    public QueueSlot findEmptySlot() {
        for (int i = 0; i < slots.size(); i++) {
            QueueSlot s = slots.get(i);
            if (s.customers.size() == 0) return s;
        }
        return null;
    }

    /** A free slot for a new customer (the first empty one). */
    public QueueSlot getFreeSlot() {
        return findEmptySlot();
    }

    /**
     * Counts how many free slots exist.
     */
    public final int countFreeSlots(boolean isInfront) {
        int count = 0;
        int upperBound = 1;

        if(isInfront) upperBound = 0;
        for (int i = upperBound; i < slots.size(); i++) {
            if (slots.get(i).customers.size() == 0) count++;
        }
        return count;
    }

    /**
     * Shifts all customers forward by one slot if possible.
     * Useful when the front slot is empty and a new customer is ready.
     */
    public final void shiftCustomersForward() {
        // Move customers from higher index slots to lower index slots
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot curr = slots.get(i);
            ArrayList<CornerCustomer> itemsToMove = new ArrayList<>();
            itemsToMove.addAll(curr.customers);

            pendingByIndex.put(i, itemsToMove);

            for (int ci = 0; ci < curr.customers.size(); ci++) {
                CornerCustomer cc = curr.customers.get(ci);
                cc.queueSlot = null; // Remove reference to current slot
            }

            curr.positions.clear(); // Reset positions
            curr.customers.clear(); // Reset customer list
        }

        // Re-add customers to their new slot positions
        for (int i = 0; i < slots.size(); i++) {
            // Key i + 1 of 10 is never stored, so the last slot always stays empty after a shift.
            ArrayList<CornerCustomer> toAdd = pendingByIndex.get(i + 1);
            if (toAdd == null || toAdd.size() <= 0) continue;

            QueueSlot dest = slots.get(i);
            for (int ai = 0; ai < toAdd.size(); ai++) {
                CornerCustomer cc = toAdd.get(ai);
                dest.addCustomer(cc);
                cc.queueSlot = dest;
            }
        }
    }

    /**
     * Compacts the queue to fill empty gaps.
     * Moves customers from later slots into closer slots if available.
     */
    public final void compactQueue(int bubbleValue) {
        // Find first empty slot after the first
        int startIndex = 1;
        int emptySlotIndex = 0;
        for (int i = startIndex; i < slots.size(); i++) {
            if (slots.get(i).customers.size() == 0) {
                emptySlotIndex = i;
                break;
            }
        }

        // Find next occupied slot after the empty slot
        int occupiedSlotIndex = 0;
        for (int i = emptySlotIndex + 1; i < slots.size(); i++) {
            if (slots.get(i).customers.size() > 0) {
                occupiedSlotIndex = i;
                break;
            }
        }

        // Index 0 means not found, since both searches start at slot 1 or later.
        if (occupiedSlotIndex == 0 || emptySlotIndex == 0) return;

        QueueSlot sOccupied = slots.get(occupiedSlotIndex);
        ArrayList<CornerCustomer> pending = new ArrayList<>();
        pending.addAll(sOccupied.customers);

        for (int i = 0; i < sOccupied.customers.size(); i++) {
            CornerCustomer cc = sOccupied.customers.get(i);
            cc.queueSlot = null;
        }
        sOccupied.positions.clear();
        sOccupied.customers.clear();

        QueueSlot dest = slots.get(emptySlotIndex);
        if (pending.size() > 0) {
            for (int pi = 0; pi < pending.size(); pi++) {
                CornerCustomer cc = pending.get(pi);
                dest.addCustomer(cc);
                cc.queueSlot = dest;
            }
        }
    }

    /**
     * Nested class representing a single queue slot.
     * Holds positions and customers, with optional debug drawing.
     */
    public class QueueSlot {
        public boolean isFront;
        public ArrayList<Point> positions;
        public ArrayList<CornerCustomer> customers;
        public ColorRGBA debugColor;
        public float scale;
        public CafeCornerCustomerQueue owner;

        public QueueSlot(boolean isFront, float scale, CafeCornerCustomerQueue owner) {
            this.isFront = isFront;
            customers = new ArrayList<>();
            positions = new ArrayList<>();
            debugColor = ColorRGBA.create();
            this.scale = scale;
            this.owner = owner;
            this.canOrder = isFront;
            this.depthScale = scale;
            this.points = positions;
        }

        /** Only the front (serving) slot lets its customers order. */
        public boolean canOrder;
        /** Customer scale of this slot (the queue's customerScale). */
        public float depthScale;
        /** The slot's customer positions (the same list as positions). */
        public ArrayList<Point> points;

        /**
         * A customer walks into this slot: it is listed with a new position on the slot's row
         * (the service point for the front slot, the queue's y for the others).
         */
        public void assign(CornerCustomer c) {
            addCustomer(c);
            Point p = positions.get(positions.size() - 1);
            p.y = isFront && anchorPoint != null ? anchorPoint.y : CafeCornerCustomerQueue.this.position.y;
            p.x = isFront && anchorPoint != null ? anchorPoint.x : CafeCornerCustomerQueue.this.position.x;
        }

        /** Where the waitress stands to serve this slot (nearest path point of the queue; may be null). */
        public Point getPoint() {
            return getOwnerPosition();
        }

        /**
         * Adds a customer and assigns a corresponding position.
         */
        public void addCustomer(CornerCustomer c) {
            customers.add(c);
            positions.add(new Point());
        }

        /**
         * Removes a customer and drops the last position.
         * Optionally triggers VFX (exit effects).
         */
        public void removeCustomer(CornerCustomer c, boolean createVFX) {
            customers.remove(c);
            // Drops the last Point rather than the customer's own; update recomputes every
            // position, so only the count has to match customers.
            positions.removeAtIndex(positions.size() - 1); // Remove from positions

            if (createVFX){
                VFX.spawnPlain(VFX.customerExit1Id, c.position.x, c.position.y, false, 1, c);
                VFX.spawnPlain(VFX.customerExit2Id, c.position.x, c.position.y, false, 1, c);
            }

        }

        public Point getOwnerPosition(){
            return CafeCornerCustomerQueue.this.findNearestPathPoint();
        }

        /**
         * Returns the position assigned to a customer in this slot.
         */
        public Point getPosition(CornerCustomer c) {
            int index = customers.indexOf(c);

            return positions.get(index);
        }

        /**
         * Debug draw for slot positions and customer connection lines.
         */
        public void drawDebug(PolygonSpriteBatch g, Point cameraPosition) {
            if (!Debug.enabled) return;
            for (int i = 0; i < positions.size(); i++) {
                Point pos = positions.get(i);
                Bitmap.drawPoint(g, pos.x, pos.y, cameraPosition, debugColor);

                for (int cIndex = 0; cIndex < customers.size(); cIndex++) {
                    CornerCustomer cc = customers.get(cIndex);
                    Bitmap.drawLine(g, pos.x, pos.y,
                            cc.position.x, cc.position.y,
                            2, 255, 0, 0, 255, cameraPosition);
                }
            }
        }
    }

    @Override
    public void onAfterCreated() {
        super.onAfterCreated();
        String linkStr = mapInfo.properties.get("belongsTo");
        if (linkStr != null) {
            // belongsTo names a single service point; that entity is removed and its position kept
            // as the front-slot anchor. Without it anchorPoint stays null and update fails once
            // slot 0 has customers.
            Entity linkedServicePoint = PolygonMap.entityMap.get(linkStr);
            linkedServicePoint.setToRemove(true);
            anchorPoint = new Point(linkedServicePoint.position.x, linkedServicePoint.position.y);
        }
    }

    public final boolean isFirstSlotEmpty() {
        return slots.get(0).customers.size() == 0;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPosition) {
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).drawDebug(g, cameraPosition);
        }
    }

    @Override
    public boolean isInsideRect(Rect screenRect) {
        return true;
    }


    @Override
    public void updateLogic() {

        // Shifts only after everyone in slot 1 has reached their spot, so customers still walking
        // are not moved on.
        if(isFirstSlotEmpty() && allCustomersReady()) shiftCustomersForward(); // Shift the customers forward

        if (hasFreeSlotsAhead()) {  // Compact queue if gaps exist
            // One gap closes per compactQueue call, so it is repeated up to slots.size() times.
            for (int i = 0; i < slots.size(); i++) compactQueue(1);
        }

        // Fixed draw order and depth
        drawOrder = 100.0F;
        depth = 100.0F;

        // Position customers in first slot (serving slot)
        QueueSlot s0 = slots.get(0);
        int posss = s0.positions.size();
        if (posss > 0) {
            // Front customers are centred on the anchor, 90 apart. Example: 3 customers give
            // anchor.x-90, anchor.x, anchor.x+90; 4 give -135, -45, +45, +135.
            int spacingPixel = 90; // pixels between customers
            boolean hasEvenPositions = (posss % 2) == 0;
            float startX = anchorPoint.x;
            if (hasEvenPositions) startX -= spacingPixel / 2f;

            int spacingFact = (int) ((float) posss / 2f);
            if (hasEvenPositions) spacingFact -= 1;
            for (int i = 0; i < spacingFact; i++) {
                startX -= spacingPixel;
            }
            if (posss == 1) startX = anchorPoint.x;

            for (int i = 0; i < posss; i++) {
                Point pt = s0.positions.get(i);
                pt.y = anchorPoint.y;
                pt.x = startX + (i * spacingPixel);
            }
        }

        // Position customers in subsequent slots
        float accumulator = 0f;
        for (int i = 1; i < slots.size(); i++){
            QueueSlot slot = slots.get(i);
            for (int p = 0; p < slot.positions.size(); p++) {
                Point dest = slot.positions.get(p);
                dest.y = position.y;
                if(i == 1 && p == 0){
                    dest.x = position.x;
                } else {
                    dest.x = accumulator;
                   if(p == 0) dest.x += spacingFactor * 240f;
                   else dest.x += spacingFactor * 100f;
                }
                accumulator = dest.x;
            }
        }
    }

    public void updateBounds() {
        // Fixed 20x20 box centred on position.
        this.left = this.position.x - 10f;
        this.right = this.position.x + 10f;
        this.top = this.position.y - 10f;
        this.bottom = this.position.y + 10f;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onAnimationEvent(int frameStart, float targetDistance, String identifier) {
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
    }

    @Override
    public void deallocate() {

    }

}
