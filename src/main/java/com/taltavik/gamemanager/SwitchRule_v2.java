package com.taltavik.gamemanager;

/**
 * One rule of a {@link Switch_v2}: on activation the actor's attribute gets the activation value
 * (or string), on deactivation the deactivation value (or string). A value of -999 means "leave
 * unchanged"; a string of "---" likewise. A null string means the float value applies.
 */
public class SwitchRule_v2 {

    private Entity actor;
    private String actorName;
    private String attribute;
    private float activationValue;
    private float deactivationValue;
    private String activationString;
    private String deactivationString;

    public SwitchRule_v2() {
    }

    public Entity getActor() {
        return actor;
    }

    public void setActor(Entity actor) {
        this.actor = actor;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /** The attribute the rule drives, used as the rule's key. */
    public String getKey() {
        return attribute;
    }

    public float getActivationValue() {
        return activationValue;
    }

    public void setActivationValue(float activationValue) {
        this.activationValue = activationValue;
    }

    public float getDeactivationValue() {
        return deactivationValue;
    }

    public void setDeactivationValue(float deactivationValue) {
        this.deactivationValue = deactivationValue;
    }

    public String getActivationString() {
        return activationString;
    }

    public void setActivationString(String activationString) {
        this.activationString = activationString;
    }

    public String getDeactivationString() {
        return deactivationString;
    }

    public void setDeactivationString(String deactivationString) {
        this.deactivationString = deactivationString;
    }

    @Override
    public String toString() {
        return actorName + "." + attribute + " " + (activationString != null ? activationString : String.valueOf(activationValue))
                + "/" + (deactivationString != null ? deactivationString : String.valueOf(deactivationValue));
    }
}
