/*
 * Network address plus mask bit count. Lombok supplies accessors, both constructors and equality
 * over both fields, which lets it serve as a FlowDescriptor map key.
 */
package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class FlowNetwork implements Serializable {
	@Getter @Setter private String networkAddress;
	@Getter @Setter private int maskBits;
}
