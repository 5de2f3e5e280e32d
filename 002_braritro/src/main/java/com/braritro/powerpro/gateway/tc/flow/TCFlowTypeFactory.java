/*
 * Produces the application-scoped TCFlow bean, picking the implementation qualified with the
 * injected TCFlowTypeEnum.
 */
package com.braritro.powerpro.gateway.tc.flow;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TCFlowTypeFactory {

	/**
	 * Runtime TCFlowType qualifier whose value() reads the injected field on each call.
	 */
	class TCFlowTypeLiteral extends AnnotationLiteral<TCFlowType> implements TCFlowType {

		@Override
		public TCFlowTypeEnum value() {

			return tcFlowType;
		}
	}

	@Inject
	@TCFlowTypeParam
	private TCFlowTypeEnum tcFlowType;

	@Produces
	@ApplicationScoped
	public TCFlow getTCFlow() {

	    // Resolves the TCFlow bean whose TCFlowType value matches the injected enum.
	    return CDI.current().select(TCFlow.class, new TCFlowTypeLiteral()).get();
	}
}
