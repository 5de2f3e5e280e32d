/*
 * Runtime instance of ProcessingQualifier whose value is ProcessingStep.BEGIN, for selecting
 * qualified beans or events in code.
 */
package com.braritro.powerpro.gateway.agent.messaging;

import javax.enterprise.util.AnnotationLiteral;

public class BeginProcessing extends AnnotationLiteral<ProcessingQualifier> implements ProcessingQualifier
{
    @Override
    public ProcessingStep value() {
        return ProcessingStep.BEGIN;
    }
}
