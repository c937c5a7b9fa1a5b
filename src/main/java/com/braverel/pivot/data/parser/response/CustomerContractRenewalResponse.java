/*
 * Reply wrapper exposing contractRenewal, whose boxed start and end Longs may be null.
 */
package com.braverel.pivot.data.parser.response;

public class CustomerContractRenewalResponse extends ResponseData {
    public ContractRenewal contractRenewal;

    public class ContractRenewal {
        public Long start;
        public Long end;
    }
}
