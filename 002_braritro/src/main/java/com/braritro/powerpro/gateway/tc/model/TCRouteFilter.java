/*
 * Route-classifier filter whose add parameters name optional source and destination realms and a
 * target flow, and whose handle packs both realms into one hex value.
 */
package com.braritro.powerpro.gateway.tc.model;

public class TCRouteFilter extends TCFilter {

    private Integer fromRealm;
    private Integer toRealm;

    public TCRouteFilter(TCQueue parentQueue, TCClass flow, Integer fromRealm, Integer toRealm, int pref) {
        super(parentQueue, flow, pref);

        this.fromRealm = fromRealm;
        this.toRealm = toRealm;
    }


    @Override
    protected boolean appendHandle() {
        return false;
    }

    @Override
    public String generateTCParams() {
        StringBuilder builder = new StringBuilder();

        // With fromRealm 1 and toRealm 2 this appends route, from 1, to 2 and flowid with the
        // flow's handle; a null realm drops its clause.
        builder.append(super.generateTCParams()).append(" route ");

        if (fromRealm != null) {

            builder.append(" from ").append(fromRealm);
        }

        if (toRealm != null) {

            builder.append(" to ").append(toRealm);
        }

        builder.append(" flowid ").append(getFlow().getHandleAsString());
        return builder.toString();
    }

    @Override
    public String generateTCRemoveParams() {
        return super.generateTCRemoveParams() + " route ";
    }

    public Integer getFromRealm() {
        return fromRealm;
    }

    @Override
    public String getHandleAsString() {
        // Each realm becomes four zero-padded hex digits, with a null realm counted as 0, so from
        // 1 and to 2 give 0x00010002.
        return String.format("0x%1$04x%2$04x", fromRealm != null ? fromRealm : 0, toRealm != null ? toRealm : 0);
    }

    public Integer getToRealm() {
        return toRealm;
    }
}
