package com.quaviro.privacy.event;

/**
 * Posted by the picture viewer with the id of a picture it removed from the vault.
 */
public class ItemRemovedEvent {
    public int item;

    public ItemRemovedEvent(int item) {
        this.item = item;
    }
}
