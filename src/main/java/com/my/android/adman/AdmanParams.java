/*
 * Holds the slot id that RequestsFactory.getAdRequest puts into the ads request query as "slot".
 */
package com.my.android.adman;

/**
 * What an ads request needs: the slot id.
 */
public final class AdmanParams {

    private final String slotId;

    /**
     * @param slotId AdMan slot id
     */
    public AdmanParams(final String slotId) {
        this.slotId = slotId;
    }

    /**
     * @return AdMan slot id
     */
    public String getSlotId() {
        return slotId;
    }
}
