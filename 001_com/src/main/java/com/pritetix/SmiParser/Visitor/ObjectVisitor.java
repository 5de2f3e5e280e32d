/*
 * Declares the contract for a walk over the SmiParser syntax tree that takes an extra argument and
 * gives back a result. It has one overloaded visit method per node class, and each one takes the
 * node and an Object parameter and returns an Object. Context goes down through the parameter and
 * results come back up through the return value, so a walk can carry state without keeping it in
 * fields of the implementing class. The interface sets no rule on what the parameter or the result
 * hold, or on what null means for either, so each implementation decides. Visitor declares the
 * same node classes with void methods and no parameter.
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
 * None of these methods has a default body, so an implementing class must define every overload.
 * Adding a node class here breaks compilation of each implementer until it adds the matching
 * method. A node class left out here has no overload of its own through this interface.
 */
public interface ObjectVisitor {


    /**
     * Java picks among these overloads at compile time from the declared type of the node
     * argument, not from the object's runtime class. The static type the caller holds therefore
     * decides which method runs. Code that wants a node's own method to run must pass it through a
     * reference of that node's class.
     */
    public Object visit(NodeList obj, Object parameter);
    public Object visit(NodeOptional obj, Object parameter);
    public Object visit(NodeToken obj, Object parameter);

    /**
     * Every return type is Object, so a caller that wants a concrete result has to cast it. A cast
     * to the wrong type fails only at run time, with a ClassCastException, and not when the code
     * compiles.
     */
    public Object visit(ModuleDefinition obj, Object parameter);
    public Object visit(ModuleImport obj, Object parameter);
    public Object visit(AssignmentType obj, Object parameter);
    public Object visit(TypeSequence obj, Object parameter);
    public Object visit(TypeTextualConvention obj, Object parameter);
    public Object visit(TypeChoice obj, Object parameter);
    public Object visit(TypeTag obj, Object parameter);
    public Object visit(AssignmentMacro obj, Object parameter);
    public Object visit(AssignmentObject obj, Object parameter);

    /**
     * The parameter is a single reference that a visit may pass unchanged to child visits or
     * replace for each call. If an implementation changes a mutable parameter object, every visit
     * that gets that same object sees the change, including visits of sibling nodes later in the
     * walk.
     */
    public Object visit(ObjectInfoObjectIdentifier obj, Object parameter);
    public Object visit(MacroBody obj, Object parameter);
    public Object visit(ObjectInfoObjectType obj, Object parameter);
    public Object visit(ObjectInfoModuleIdentity obj, Object parameter);
    public Object visit(ObjectInfoObjectIdentity obj, Object parameter);
    public Object visit(ObjectInfoObjectGroup obj, Object parameter);
    public Object visit(ObjectInfoNotificationType obj, Object parameter);
    public Object visit(ObjectInfoNotificationGroup obj, Object parameter);
    public Object visit(ObjectInfoModuleCompliance obj, Object parameter);
    public Object visit(ObjectInfoAgentCapabilities obj, Object parameter);
    public Object visit(ObjectInfoTrapType obj, Object parameter);
    public Object visit(Revision obj, Object parameter);
    public Object visit(StatusPart obj, Object parameter);
    public Object visit(AccessPart obj, Object parameter);
    public Object visit(ModuleCompliance obj, Object parameter);
    public Object visit(ModuleCapability obj, Object parameter);
    public Object visit(VariationPart obj, Object parameter);
    public Object visit(SyntaxPart obj, Object parameter);
    public Object visit(WriteSyntaxPart obj, Object parameter);
    public Object visit(ComplianceGroup obj, Object parameter);
    public Object visit(ComplianceObject obj, Object parameter);

    /**
     * IndexList, IndexAugments and Index are declared here in a different order than in Visitor.
     * The order of declarations has no effect on which method is chosen or on how an implementer
     * must define them.
     */
    public Object visit(TypeSmi obj, Object parameter);
    public Object visit(TypeIdentifier obj, Object parameter);
    public Object visit(TypeSequenceOf obj, Object parameter);
    public Object visit(RestrictionRange obj, Object parameter);
    public Object visit(RestrictionSize obj, Object parameter);
    public Object visit(RestrictionNamedNumberList obj, Object parameter);
    public Object visit(RangeList obj, Object parameter);
    public Object visit(RangeItem obj, Object parameter);
    public Object visit(NamedNumber obj, Object parameter);
    public Object visit(Identifier obj, Object parameter);
    public Object visit(ModuleIdentifier obj, Object parameter);
    public Object visit(IndexList obj, Object parameter);
    public Object visit(IndexAugments obj, Object parameter);
    public Object visit(Index obj, Object parameter);
    public Object visit(AssignedValue obj, Object parameter);
    public Object visit(OidValue obj, Object parameter);
    public Object visit(NumericValue obj, Object parameter);
    public Object visit(DescriptionPart obj, Object parameter);
    public Object visit(ReferencePart obj, Object parameter);
    public Object visit(ContactInfoPart obj, Object parameter);
    public Object visit(OrganizationPart obj, Object parameter);
    public Object visit(DefValPart obj, Object parameter);
    public Object visit(BitValueList obj, Object parameter);
    public Object visit(DisplayHintPart obj, Object parameter);
    public Object visit(LastUpdatedPart obj, Object parameter);
    public Object visit(UnitsPart obj, Object parameter);
    public Object visit(ProductReleasePart obj, Object parameter);
    public Object visit(EnterprisePart obj, Object parameter);
    /**
     * This is the last overload. A node class added to the tree needs a matching method both here
     * and in Visitor if both kinds of walk are to handle it. Each implementer of both interfaces
     * then needs a body for each new method before it compiles.
     */
    public Object visit(ValueType obj, Object parameter);
}
