/*
 * Wraps the RequestStatusPacket it answers, fixed at construction because no setter exists,
 * alongside the inherited device fields.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import com.braritro.powerpro.monitoring.mserver.reqeust.RequestStatusPacket;

public class ResponseStatusPacket extends DeviceResponsePacket {
   private RequestStatusPacket request;

   public ResponseStatusPacket(final RequestStatusPacket request) {
      this.request = request;
   }

   public RequestStatusPacket getRequest() {
      return request;
   }
}
