/*
 * Declares the contract for a walk over the SmiParser syntax tree in which no argument goes in and
 * no value comes out, with one overloaded void visit method per node class. Because nothing flows
 * through the signature, any context or result of a walk must live in the implementing object
 * between calls. It covers the same node classes as ObjectVisitor but does not share its
 * signatures, so one class can implement both only by defining both sets of methods.
 */
package com.pritetix.SmiParser.Visitor;

import com.pritetix.SmiParser.SyntaxTree.AccessPart;
import com.pritetix.SmiParser.SyntaxTree.AssignedValue;
import com.pritetix.SmiParser.SyntaxTree.AssignmentMacro;
import com.pritetix.SmiParser.SyntaxTree.AssignmentObject;
import com.pritetix.SmiParser.SyntaxTree.AssignmentType;
import com.pritetix.SmiParser.SyntaxTree.BitValueList;
import com.pritetix.SmiParser.SyntaxTree.ComplianceGroup;
import com.pritetix.SmiParser.SyntaxTree.ComplianceObject;
import com.pritetix.SmiParser.SyntaxTree.ContactInfoPart;
import com.pritetix.SmiParser.SyntaxTree.DefValPart;
import com.pritetix.SmiParser.SyntaxTree.DescriptionPart;
import com.pritetix.SmiParser.SyntaxTree.DisplayHintPart;
import com.pritetix.SmiParser.SyntaxTree.EnterprisePart;
import com.pritetix.SmiParser.SyntaxTree.Identifier;
import com.pritetix.SmiParser.SyntaxTree.Index;
import com.pritetix.SmiParser.SyntaxTree.IndexAugments;
import com.pritetix.SmiParser.SyntaxTree.IndexList;
import com.pritetix.SmiParser.SyntaxTree.LastUpdatedPart;
import com.pritetix.SmiParser.SyntaxTree.MacroBody;
import com.pritetix.SmiParser.SyntaxTree.ModuleCapability;
import com.pritetix.SmiParser.SyntaxTree.ModuleCompliance;
import com.pritetix.SmiParser.SyntaxTree.ModuleDefinition;
import com.pritetix.SmiParser.SyntaxTree.ModuleIdentifier;
import com.pritetix.SmiParser.SyntaxTree.ModuleImport;
import com.pritetix.SmiParser.SyntaxTree.NamedNumber;
import com.pritetix.SmiParser.SyntaxTree.NodeList;
import com.pritetix.SmiParser.SyntaxTree.NodeOptional;
import com.pritetix.SmiParser.SyntaxTree.NodeToken;
import com.pritetix.SmiParser.SyntaxTree.NumericValue;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoAgentCapabilities;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoModuleCompliance;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoModuleIdentity;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoNotificationGroup;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoNotificationType;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoObjectGroup;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoObjectIdentifier;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoObjectIdentity;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoObjectType;
import com.pritetix.SmiParser.SyntaxTree.ObjectInfoTrapType;
import com.pritetix.SmiParser.SyntaxTree.OidValue;
import com.pritetix.SmiParser.SyntaxTree.OrganizationPart;
import com.pritetix.SmiParser.SyntaxTree.ProductReleasePart;
import com.pritetix.SmiParser.SyntaxTree.RangeItem;
import com.pritetix.SmiParser.SyntaxTree.RangeList;
import com.pritetix.SmiParser.SyntaxTree.ReferencePart;
import com.pritetix.SmiParser.SyntaxTree.RestrictionNamedNumberList;
import com.pritetix.SmiParser.SyntaxTree.RestrictionRange;
import com.pritetix.SmiParser.SyntaxTree.RestrictionSize;
import com.pritetix.SmiParser.SyntaxTree.Revision;
import com.pritetix.SmiParser.SyntaxTree.StatusPart;
import com.pritetix.SmiParser.SyntaxTree.SyntaxPart;
import com.pritetix.SmiParser.SyntaxTree.TypeChoice;
import com.pritetix.SmiParser.SyntaxTree.TypeIdentifier;
import com.pritetix.SmiParser.SyntaxTree.TypeSequence;
import com.pritetix.SmiParser.SyntaxTree.TypeSequenceOf;
import com.pritetix.SmiParser.SyntaxTree.TypeSmi;
import com.pritetix.SmiParser.SyntaxTree.TypeTag;
import com.pritetix.SmiParser.SyntaxTree.TypeTextualConvention;
import com.pritetix.SmiParser.SyntaxTree.UnitsPart;
import com.pritetix.SmiParser.SyntaxTree.ValueType;
import com.pritetix.SmiParser.SyntaxTree.VariationPart;
import com.pritetix.SmiParser.SyntaxTree.WriteSyntaxPart;

/**
 * None of these methods has a default body, so each implementing class must define every overload.
 * Fields keep their values between calls. If an implementation keeps walk state in fields, that
 * state carries over into a second walk on the same instance unless it is reset or a new instance
 * is used.
 */
public interface Visitor {
    /**
     * Java picks among these overloads at compile time from the declared type of the node
     * argument, not from its runtime class. Which method runs therefore depends on how the
     * caller's reference to the node is typed.
     */
    public void visit(NodeList obj);
    public void visit(NodeOptional obj);
    public void visit(NodeToken obj);

    /**
     * With a void return, a result computed while visiting a child cannot come back to the caller
     * through the call itself. It has to be written into the implementing object and read from
     * there after the call returns.
     */
    public void visit(ModuleDefinition obj);
    public void visit(ModuleImport obj);
    public void visit(AssignmentType obj);
    public void visit(TypeSequence obj);
    public void visit(TypeTextualConvention obj);
    public void visit(TypeChoice obj);
    public void visit(TypeTag obj);
    public void visit(AssignmentMacro obj);
    public void visit(AssignmentObject obj);
    
    /**
     * If an implementation keeps state in fields, sharing one instance between threads lets
     * concurrent visits read and write the same fields. Nothing in this interface orders or
     * synchronizes those calls.
     */
    public void visit(ObjectInfoObjectIdentifier obj);
    public void visit(MacroBody obj);
    public void visit(ObjectInfoObjectType obj);
    public void visit(ObjectInfoModuleIdentity obj);
    public void visit(ObjectInfoObjectIdentity obj);
    public void visit(ObjectInfoObjectGroup obj);
    public void visit(ObjectInfoNotificationType obj);
    public void visit(ObjectInfoNotificationGroup obj);
    public void visit(ObjectInfoModuleCompliance obj);
    public void visit(ObjectInfoAgentCapabilities obj);
    public void visit(ObjectInfoTrapType obj);
    public void visit(Revision obj);
    public void visit(StatusPart obj);
    public void visit(AccessPart obj);
    public void visit(ModuleCompliance obj);
    public void visit(ModuleCapability obj);
    public void visit(VariationPart obj);
    public void visit(SyntaxPart obj);
    public void visit(WriteSyntaxPart obj);
    public void visit(ComplianceGroup obj);
    public void visit(ComplianceObject obj);

    /**
     * IndexAugments, Index and IndexList appear here in a different order than in ObjectVisitor.
     * The order of declarations does not affect which overload is chosen or what an implementer
     * must provide.
     */
    public void visit(TypeSmi obj);
    public void visit(TypeIdentifier obj);
    public void visit(TypeSequenceOf obj);
    public void visit(RestrictionRange obj);
    public void visit(RestrictionSize obj);
    public void visit(RestrictionNamedNumberList obj);
    public void visit(RangeList obj);
    public void visit(RangeItem obj);
    public void visit(NamedNumber obj);
    public void visit(Identifier obj);
    public void visit(ModuleIdentifier obj);
    public void visit(IndexAugments obj);
    public void visit(Index obj);
    public void visit(IndexList obj);
    public void visit(AssignedValue obj);
    public void visit(OidValue obj);
    public void visit(NumericValue obj);
    public void visit(DescriptionPart obj);
    public void visit(ReferencePart obj);
    public void visit(ContactInfoPart obj);
    public void visit(OrganizationPart obj);
    public void visit(DefValPart obj);
    public void visit(BitValueList obj);
    public void visit(DisplayHintPart obj);
    public void visit(LastUpdatedPart obj);
    public void visit(UnitsPart obj);
    public void visit(ProductReleasePart obj);
    public void visit(EnterprisePart obj);
    /**
     * This is the last overload. A node class added to the tree needs a declaration here and in
     * ObjectVisitor, and each implementer must add a matching body before it compiles again.
     */
    public void visit(ValueType obj);
}
