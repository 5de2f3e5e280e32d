/*
 * Serializable event describing a service change: the replaced rows, the new row, the change time
 * and the root row.
 */
package com.braritro.powerpro.billingservice.client;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class ServiceChangedEvent implements Serializable {
    /**
     * The ArrayList default applies to the no-args constructor; the builder sets oldRows only to
     * what it is given.
     */
    private List<Integer> oldRows = new ArrayList<Integer>();
    private Integer newRowId;
    private Long dateOfChange;
    private Integer rootRowId;
}
