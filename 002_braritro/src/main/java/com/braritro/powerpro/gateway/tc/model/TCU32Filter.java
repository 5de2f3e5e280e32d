/*
 * Builds tc u32 filter parameters from optional source and destination addresses, raw match
 * triples with offsets, a target flow, and police and action entries, appended in that order.
 * Subclasses can add keywords right after u32 through filterTypeAppended. The handle is always
 * null, so parents never map this filter by handle, and removal instead targets a number derived
 * from subIndex.
 */
package com.braritro.powerpro.gateway.tc.model;

import com.braritro.framework.util.client.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TCU32Filter extends TCFilter {

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    private int subIndex = 0;
    private String sourceIp;

    private String destIp;

    /**
     * No adder exists for actions or policies; callers fill them through the lists returned by
     * getActions and getPolicies, and each entry becomes its own action or police keyword.
     */
    private List<String> actions = new ArrayList<>();
    private List<String> policies = new ArrayList<>();


    public List<String> getPolicies() {
        return policies;
    }

    private List<TCU32Match> matchValues = new ArrayList<>();

    public TCU32Filter(TCQueue parentQueue, TCClass flow, int pref) {
        super(parentQueue, flow, pref);

    }

    @Override
    protected boolean appendHandle() {
        return false;
    }

    public void addMatchValue(TCU32Match match) {

        matchValues.add(match);
    }

    /**
     * Hook called between the u32 keyword and the match clauses; it adds nothing here.
     */
    protected void filterTypeAppended(StringBuilder buf) {

    }

    @Override
    public String generateTCParams() {

        StringBuilder buf = new StringBuilder(super.generateTCParams());

        buf.append(" u32 ");

        filterTypeAppended(buf);

        // The match keyword for the source address is written only when a source address is set.
        if (!StringUtil.isEmpty(sourceIp)) {

            buf.append(" match ");
        }

        if (!StringUtil.isEmpty(sourceIp)) {

            buf.append(" ip src ").append(sourceIp);
        }

        if (!StringUtil.isEmpty(destIp)) {

            buf.append(" match ip dst ").append(destIp);
        }

        for (TCU32Match match : matchValues) {

            // A match with size u16, value 0x1, mask 0xffff and offset 2 appends " match u16 0x1
            // 0xffff at 2"; getAt must yield an integer type, or the %d conversion throws.
            String matchStr = String.format(" match %1$s %2$s %3$s at %4$d", match.getSize(), match.getValue(),
                    match.getMask(), match.getAt());
            buf.append(matchStr);
        }

        if (getFlow() != null) {

            buf.append(" flowid ").append(getFlow().getHandleAsString());
        }

        if (!policies.isEmpty()) {

            Iterator<String> iterator = policies.iterator();
            while (iterator.hasNext()) {
                String policy = iterator.next();
                buf.append(" police ").append(policy);
            }
        }

        if (!actions.isEmpty()) {

            Iterator<String> iterator = actions.iterator();
            while (iterator.hasNext()) {
                String action = iterator.next();
                buf.append(" action ").append(action);
            }
        }

        return buf.toString();
    }

    @Override
    public String generateTCRemoveParams() {
        // Prints 2048 plus subIndex as at least three hex digits, so subIndex 0 gives 800 and
        // subIndex 5 gives 805, joined straight onto the parent's removal text.
        return super.generateTCRemoveParams() + String.format("%1$03x", 2048 + subIndex) + " u32 ";
    }

    public List<String> getActions() {
        return actions;
    }

    public String getDestIp() {
        return destIp;
    }

    @Override
    public String getHandleAsString() {
        return null;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }
}
