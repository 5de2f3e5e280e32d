/*
 * Turns a contract row state into a localized message. Single services always get one fixed text,
 * and other services get a message key picked from an array by the state's ordinal.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.powerpro.billingservice.client.Messages;

public class ServiceUtils {

  public static String getContractRowStateString(ServiceDTO service, ContractRowState state) {
    if (service.isSingleService()) {
      return Messages.getString("ServiceUtils.0");
    } else {
      return getPeriodicalServiceRowStateString(state);
    }
  }

  /**
   * Indexed by ContractRowState ordinal, so the order must follow the enum's declaration; these
   * six keys cover ordinals 0 to 5.
   */
  private static String[] contractRowStateName = new String[] { "ServiceUtils.1",
      "ServiceUtils.2", "ServiceUtils.3", "ServiceUtils.4", "ServiceUtils.5", "ServiceUtils.12" };

  public static String getPeriodicalServiceRowStateString(ContractRowState state) {
    return Messages.getString(contractRowStateName[state.ordinal()]);
  }

  private static String[] contractRowStateShortName = new String[] { "ServiceUtils.6",
      "ServiceUtils.7", "ServiceUtils.8", "ServiceUtils.9", "ServiceUtils.10", "ServiceUtils.13" };

  public static String getContractRowShortStateString(ServiceDTO service, ContractRowState state) {
    if (service.isSingleService()) {
      return Messages.getString("ServiceUtils.11");
    } else {
      return Messages.getString(contractRowStateShortName[state.ordinal()]);
    }
  }
}
