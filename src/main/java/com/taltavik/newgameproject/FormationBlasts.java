package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

/**
 * Handles a group of triggers on a skeleton which will spawn effects at bones defined within a skeleton
 */
public class FormationBlasts implements AnimationEventListener
{
    public SpineSkeleton skeleton;

    public ArrayList<Bone> groupA;
    public ArrayList<Bone> groupB;
    public ArrayList<Bone> groupC;
    public ArrayList<Bone> groupD;
    public ArrayList<Bone> groupE;
    public ArrayList<Bone> groupF;

    /**
     * Anchor for FormationBlastSets
     */
    public final Bone anchor;

    /**
     * Active blasts via updateBlasts
     */
    public ArrayList<FormationBlastSet> blastSets;

    /**
     * Entity the FormationBlasts belong to
     */
    public Entity owner;

    public FormationBlasts(Bone anchor, SkeletonResources resources, Entity owner)
    {
        // Passing this as the listener routes skeleton events to animationEvent, which builds the
        // blast sets.
        skeleton = new SpineSkeleton(this, resources);

        //Initialize all groups
        groupA = loadGroup("A",skeleton.skeleton);
        groupB =  loadGroup("B", skeleton.skeleton);
        groupC = loadGroup("C", skeleton.skeleton);
        groupD = loadGroup("D", skeleton.skeleton);
        groupE = loadGroup("E", skeleton.skeleton);
        groupF = loadGroup("F", skeleton.skeleton);

        this.anchor = anchor;
        this.blastSets = new ArrayList<>();
        this.owner = owner;
    }

    /**
     * Plays an animation based on its name
     */
    public void playAnimation(String _animation)
    {
        //Skips the tank4 and tank2 formations
        if(_animation.equalsIgnoreCase("tank4") || _animation.equalsIgnoreCase("tank2"))
            return;
        skeleton.setAnimation(_animation,1);
        skeleton.updateFrame();
    }

    /**
     * Returns a group array of bones in order
     * Something like X1, X2 ...
     */
    public final ArrayList<Bone> loadGroup(String prefix, Skeleton bones)
    {
        ArrayList<Bone> list = new ArrayList<>();
        // Reading stops at the first missing number: A1, A2, A4 gives only A1 and A2. If there is
        // no bone ending in 1, the group is empty.
        Bone temp = bones.findBone(prefix+"1");
        int index = 1;
        while(temp != null)
        {
            list.add(temp);
            temp = bones.findBone(prefix + (++index));
        }
        return list;
    }

    public final ArrayList<Bone> groupByName(String name)
    {
        switch (name)
        {
            case "A":
                return groupA;
            case "B":
                return groupB;

            case "C":
                return groupC;

            case "D":
                return groupD;

            case "E":
                return groupE;

            case "F":
                return groupF;

        }

        // For an unknown name this returns null, and both addGroup and addEffectsByName would then
        // throw.
        return null;
    }


    /**
     * Updates active blasts
     */
    public void updateBlasts()
    {
        // The skeleton is moved to the anchor and its frame updated first, so bone positions are
        // current when effects spawn.
        skeleton.skeleton.setX(anchor.getWorldX());
        skeleton.skeleton.setY(anchor.getWorldY());
        skeleton.updateFrame();

        // The size is read once, so a set added during this loop is first processed on the next
        // call.
        int size = blastSets.size();
        for(int i =0; i <size; i++)
        {
            FormationBlastSet set = blastSets.get(i);
            // A set with every bone spawned, or with no bones at all, is dropped.
            if(set.index >= set.effects.size())
            {
                blastSets.remove(i);
                i--;
                size--;
                continue;
            }
            // The set advances only on timer ticks, and the timer runs at the owner's
            // healthMultiplier rate.
            if(set.timer.update(owner.healthMultiplier))
                set.update();
        }

    }

    @Override
    public void onAnimationComplete(int trackIndex) { }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount) { }


    /**
     * Blast sequence parsed from an animation event
     */
    public class FormationBlastSet
    {
        /**
         * Repeat the animation
         */
        public int repeatCount = 1;

        /**
         * Animation is looped
         */
        public boolean loop = false;

        /**
         * Blend mode of added Animation
         */
        public int blendMode;

        /**
         *Id of VFX or AdditiveVFX
         */
        public int effectId;

        /**
         *Timer which defines how often the
         *sequence is updated
         */
        public Timer timer;

        /**
         * Bones the effects are spawned at
         */
        public ArrayList<Bone> effects;

        /**
         * Points at current bone
         */
        public int index;

        public FormationBlastSet(String[] data)
        {
            //Normal length
            if(data.length == 5)
            {
                // Five fields give a repeat count. Six also give a loop flag. Any other length
                // keeps repeatCount 1 and loop false but still reads the first three fields and
                // the last.
                repeatCount = Integer.parseInt(data[3]);
            }
            //Length has loop
            else if(data.length == 6)
            {
                loop = Boolean.parseBoolean(data[4]);
                repeatCount = Integer.parseInt(data[3]);
            }

            //Parse blend mode and effect id
            blendMode = data[0].equals("additive") ? 1 : 0;
            effectId = PlatformService.getStringId(data[1]);

            //Timer
            timer = new Timer(Float.parseFloat(data[2]));
            timer.activate();

            //Effect bone to play
            effects = new ArrayList<>();
            // The bone list is always the last field, whatever the length.
            String effectBones = data[data.length-1];

            // A list of bone names picks those bones from the group named by the first character,
            // otherwise load single group
            if(effectBones.contains(",") || effectBones.length() > 1)
            {
                String[] split =	effectBones.split(",");
                addEffectsByName(groupByName(String.valueOf(split[0].charAt(0))),split);
            } else addGroup(effectBones);

            //Reset index
            index = 0;

        }

        public final void addGroup(String groupName)
        {
            ArrayList<Bone> temp = groupByName(groupName);

            effects.addAll(temp);
        }

        public final void addEffectsByName(ArrayList<Bone> from, String[] names)
        {
            for(String name : names)
            {
                int count = from.size();
                for(int i =0; i <count; i++)
                {
                    Bone bone = from.get(i);

                    // Bones are matched on the exact name from their data; a name with no match is
                    // skipped.
                    if(bone.getData().getName().equals(name))
                    {
                        effects.add(bone);
                        break;
                    }
                }
            }
        }

        /**
         * Update effects for specific sets
         */
        public void update()
        {

            //Zero timer time spawns all at once, otherwise one bone per tick from start to end
            if(timer.getTime() == 0)
            {
                // A zero timer spawns every bone in one tick, then stops the set.
                index = effects.size();
                for(int i =0; i <index; i++)
                {
                    Bone child = effects.get(i);
                    spawnEffect(child);
                }
                timer.deactivate();
            }
            else
            {
                // Otherwise one bone spawns per tick in list order; this path needs at least one
                // bone in effects.
                Bone child = effects.get(index);
                spawnEffect(child);
                index++;
                if(index == effects.size())
                    timer.deactivate();
            }
        }

        /**
         * Spawns a VFX or AdditiveVFX at the bone
         */
        public final void spawnEffect(Bone bone)
        {
            if(blendMode != 1)
                VFX.spawnFollowing(effectId, bone, loop, repeatCount,bone.getWorldScaleX() * anchor.getWorldScaleX(), owner);
            else
                AdditiveVFX.spawnWithScaleY(effectId, repeatCount, bone.getWorldScaleX() * anchor.getWorldScaleX(), false, owner,loop,bone);
        }
    }

    @Override
    public void onAnimationEvent(int trackindex, float time, String stringData) {

        //split the event data by |
        String[] split = Utility.splitString(stringData,"|");

        /*
         Format for an event is:
         blendMode|effect|timer|repeatCount|bones
         or
         blendMode|effect|timer|repeatCount|loop|bones
         timer is how often the blasts will be spawned
         */
        FormationBlastSet newSet = new FormationBlastSet(split);
        // For example "normal|blast|10|1|B" plays effect "blast" once on each bone of group B, one
        // bone every 10 timer units.
        blastSets.add(newSet);









    }
}
