/*
 * Walks a parsed SMI module tree depth-first and threads a single argument value through every
 * node it reaches. Each composite visit starts from the incoming argu, passes it to the first
 * child's accept, passes that child's result to the next child, and returns whatever the last
 * child produced. Leaf tokens return their argument untouched, so with no overrides every visit
 * hands back the value it was given. Subclasses override individual visit methods to act on a node
 * type or to build up a result, and they inherit the traversal order fixed here for every other
 * node type.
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
import com.pritetix.SmiParser.SyntaxTree.Node;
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

import java.util.Enumeration;

/**
 * Provides default methods which visit each node in the tree in depth-first
 * order.  Your visitors may extend this class.
 */
public class ObjectDepthFirst implements ObjectVisitor {
   //
   // Auto class visitors--probably don't need to be overridden.
   //
   public Object visit(NodeList n, Object argu) {
      // A list that is not present returns argu without touching any element; a present list folds
      // its elements in sequence. For example, with elements X, Y and Z and argu A, X receives A
      // and returns R1, Y receives R1 and returns R2, Z receives R2 and returns R3, and R3 is the
      // result.
      if ( n.present() ) {
         // The running value starts as the caller's argument, so an empty but present list also
         // returns argu unchanged.
         Object _ret=argu;
         int _count=0;
         for ( Enumeration e = n.elements(); e.hasMoreElements(); ) {
            // Each element is cast to Node before accept is called, so a non-Node element in the
            // list would raise a ClassCastException here.
            _ret = ((Node) e.nextElement()).accept(this,_ret);
            _count++;
         }
         return _ret;
      }
      else return argu;
   }

   /**
    * An absent optional contributes nothing and its wrapped node is never dereferenced; a present
    * one delegates directly, so the wrapper adds no step to the threaded value.
    */
   public Object visit(NodeOptional n, Object argu) {
      if ( n.present() )
         return n.node.accept(this,argu);
      else
         return argu;
   }

   /**
    * Tokens are the leaves of the walk and end the recursion; they return argu as is, which is why
    * the default traversal as a whole yields its input.
    */
   public Object visit(NodeToken n, Object argu) { return argu; }

   //
   // User-generated visitor methods below
   //

   public Object visit(ModuleDefinition n, Object argu) {
      // The module identifier is visited first, then exports, imports and the assignment list, so
      // an override that accumulates state sees the module name before any assignment.
      Object _ret=argu;
      _ret = n.moduleIdentifier.accept(this, _ret);
      _ret = n.exports_list.accept(this, _ret);
      _ret = n.import_module_list.accept(this, _ret);
      _ret = n.assignmentList.accept(this, _ret);
      return _ret;
   }

   public Object visit(ModuleImport n, Object argu) {
      Object _ret=argu;
      _ret = n.symbolList.accept(this, _ret);
      _ret = n.moduleIdentifier.accept(this, _ret);
      return _ret;
   }

   /**
    * A type assignment visits its name before its type body, so the name is already seen when
    * nested type nodes are reached.
    */
   public Object visit(AssignmentType n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.type.accept(this, _ret);
      return _ret;
   }

    /**
     * Only the element list is walked; each entry is handled by the ValueType visit near the end
     * of this class.
     */
    public Object visit(TypeSequence n, Object argu) {
      Object _ret=argu;
      _ret = n.vtList.accept(this, _ret);
      return _ret;
   }

   public Object visit(TypeTextualConvention n, Object argu) {
      Object _ret=argu;
      // The display hint is visited first; its own visit skips the hint token when the hint is
      // absent.
      _ret = n.displayhint.accept(this, _ret);
      _ret = n.status.accept(this, _ret);
      _ret = n.description.accept(this, _ret);
      _ret = n.reference.accept(this, _ret);
      _ret = n.syntax.accept(this, _ret);
      return _ret;
   }
   
    public Object visit(TypeChoice n, Object argu) {
      Object _ret=argu;
      _ret = n.vtList.accept(this, _ret);
      return _ret;
   }

   public Object visit(TypeTag n, Object argu) {
      Object _ret=argu;
      // The tag fields sort, number and kind are read only when the tag is marked present, while
      // the tagged type is always visited, so an untagged type still has its body traversed.
      if (n.present()) {
         _ret = n.sort.accept(this, _ret);
         _ret = n.number.accept(this, _ret);
         _ret = n.kind.accept(this, _ret);
      }
      _ret = n.type.accept(this, _ret);
      return _ret;
   }

   /**
    * The name, then the macro information, then the assigned OID value are visited, so the OID is
    * reached last for each object assignment.
    */
   public Object visit(AssignmentObject n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.info.accept(this, _ret);
      _ret = n.assignedValue.accept(this, _ret);
      return _ret;
   }

   /**
    * The macro body is handed to its own visit, which does not descend into it.
    */
   public Object visit(AssignmentMacro n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.macro.accept(this, _ret);
      return _ret;
   }

   public Object visit(MacroBody n, Object argu) {
      // Macro bodies are not traversed; the value threaded in passes through unchanged.
      Object _ret=argu;
      return _ret;
   }

	/**
	 * The clauses are walked in this fixed order, syntax through default value, whatever their
	 * order in the source text.
	 */
	public Object visit(ObjectInfoObjectType n, Object argu) {
		Object _ret=argu;
		_ret = n.syntaxPart.accept(this, _ret);
		_ret = n.unitsPart.accept(this, _ret);
		_ret = n.max_access.accept(this, _ret);
		_ret = n.statusPart.accept(this, _ret);
		_ret = n.descriptionPart.accept(this, _ret);
		_ret = n.referencePart.accept(this, _ret);
		_ret = n.indexPart.accept(this, _ret);
		_ret = n.defValPart.accept(this, _ret);
		return _ret;
	}

	public Object visit(ObjectInfoModuleIdentity n, Object argu) {
	   Object _ret=argu;
	   _ret = n.lastUpdatedPart.accept(this, _ret);
	   _ret = n.organizationPart.accept(this, _ret);
	   _ret = n.contactInfoPart.accept(this, _ret);
	   _ret = n.descriptionPart.accept(this, _ret);
	   _ret = n.revisions.accept(this, _ret);
	   return _ret;
   }

   public Object visit(ObjectInfoObjectIdentity n, Object argu) {
      Object _ret=argu;
      _ret = n.statusPart.accept(this, _ret);
      _ret = n.descriptionPart.accept(this, _ret);
      _ret = n.referencePart.accept(this, _ret);
      return _ret;
   }
   
   /**
    * This object information has no clauses, so nothing below it is visited and argu is returned
    * unchanged.
    */
   public Object visit(ObjectInfoObjectIdentifier n, Object argu) {
      Object _ret=argu;
   	return _ret;
   }

	public Object visit(ObjectInfoObjectGroup n, Object argu) {
   	Object _ret=argu;
		_ret = n.objectsPart.accept(this, _ret);
		_ret = n.statusPart.accept(this, _ret);
		_ret = n.descriptionPart.accept(this, _ret);
		_ret = n.referencePart.accept(this, _ret);
   	return _ret;
	}

	public Object visit(ObjectInfoNotificationType n, Object argu) {
   	Object _ret=argu;
		_ret = n.objectsPart.accept(this, _ret);
		_ret = n.statusPart.accept(this, _ret);
		_ret = n.descriptionPart.accept(this, _ret);
		_ret = n.referencePart.accept(this, _ret);
   	return _ret;
	}

   public Object visit(ObjectInfoNotificationGroup n, Object argu) {
   	Object _ret=argu;
		_ret = n.notifications.accept(this, _ret);
		_ret = n.statusPart.accept(this, _ret);
		_ret = n.descriptionPart.accept(this, _ret);
		_ret = n.referencePart.accept(this, _ret);
   	return _ret;
   }

   public Object visit(ObjectInfoModuleCompliance n, Object argu) {
      Object _ret=argu;
      _ret = n.statusPart.accept(this, _ret);
      _ret = n.descriptionPart.accept(this, _ret);
      _ret = n.referencePart.accept(this, _ret);
      _ret = n.moduleCompliancePart.accept(this, _ret);
      return _ret;
   }

   public Object visit(ObjectInfoAgentCapabilities n, Object argu) {
      Object _ret=argu;
      _ret = n.productReleasePart.accept(this, _ret);
      _ret = n.statusPart.accept(this, _ret);
      _ret = n.descriptionPart.accept(this, _ret);
      _ret = n.referencePart.accept(this, _ret);
      _ret = n.moduleCapabilitiesPart.accept(this, _ret);
      return _ret;
   }

   /**
    * The enterprise identifier comes first and the trap number last, after the variables and
    * description.
    */
   public Object visit(ObjectInfoTrapType n, Object argu) {
      Object _ret=argu;
      _ret = n.enterprisePart.accept(this, _ret);
      _ret = n.variablesPart.accept(this, _ret);
      _ret = n.descriptionPart.accept(this, _ret);
      _ret = n.number.accept(this, _ret);
      return _ret;
   }

   /**
    * A revision visits its time token before its description.
    */
   public Object visit(Revision n, Object argu) {
      Object _ret=argu;
      _ret = n.time.accept(this, _ret);
      _ret = n.descr.accept(this, _ret);
      return _ret;
   }

   public Object visit(StatusPart n, Object argu) {
      Object _ret=argu;
      _ret = n.value.accept(this, _ret);
      return _ret;
   }

   /**
    * Both the access keyword and its value are visited, so an override here sees the pair
    * together.
    */
   public Object visit(AccessPart n, Object argu) {
      Object _ret=argu;
      _ret = n.key.accept(this, _ret);
      _ret = n.value.accept(this, _ret);
      return _ret;
   }

   /**
    * The module id is visited before its mandatory groups and compliance entries.
    */
   public Object visit(ModuleCompliance n, Object argu) {
      Object _ret=argu;
      _ret = n.module_id.accept(this, _ret);
      _ret = n.mandatory_part.accept(this, _ret);
      _ret = n.compliance_part.accept(this, _ret);
      return _ret;
   }

   public Object visit(ModuleCapability n, Object argu) {
      Object _ret=argu;
      _ret = n.module_id.accept(this, _ret);
      _ret = n.object_list.accept(this, _ret);
      _ret = n.variation_part.accept(this, _ret);
      return _ret;
   }

   /**
    * Every clause of a variation is visited in sequence; absent clauses are expected to be absent
    * optional nodes that return the running value.
    */
   public Object visit(VariationPart n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.syntaxPart.accept(this, _ret);
      _ret = n.write_syntax.accept(this, _ret);
      _ret = n.access.accept(this, _ret);
      _ret = n.creation_requires.accept(this, _ret);
      _ret = n.defValPart.accept(this, _ret);
      _ret = n.descriptionPart.accept(this, _ret);
      return _ret;
   }

   public Object visit(SyntaxPart n, Object argu) {
      Object _ret=argu;
      _ret = n.type.accept(this, _ret);
      return _ret;
   }

   public Object visit(WriteSyntaxPart n, Object argu) {
      Object _ret=argu;
      _ret = n.type.accept(this, _ret);
      return _ret;
   }

   public Object visit(ComplianceGroup n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.description.accept(this, _ret);
      return _ret;
   }

   /**
    * The object's syntax, write syntax and minimum access are visited between its identifier and
    * description.
    */
   public Object visit(ComplianceObject n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.syntax.accept(this, _ret);
      _ret = n.write_syntax.accept(this, _ret);
      _ret = n.min_access.accept(this, _ret);
      _ret = n.description.accept(this, _ret);
      return _ret;
   }

   /**
    * The base type is visited before its restriction, so range or size limits are reached after
    * the base name.
    */
   public Object visit(TypeSmi n, Object argu) {
      Object _ret=argu;
      _ret = n.base.accept(this, _ret);
      _ret = n.restriction.accept(this, _ret);
      return _ret;
   }
   
   /**
    * A named type reference visits the identifier and then its restriction, if any, through the
    * restriction node.
    */
   public Object visit(TypeIdentifier n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.restriction.accept(this, _ret);
      return _ret;
   }
   
   public Object visit(TypeSequenceOf n, Object argu) {
		Object _ret=argu;
		_ret = n.identifier.accept(this, _ret);
		return _ret;
   }

   public Object visit(RestrictionRange n, Object argu) {
      Object _ret=argu;
      _ret = n.range.accept(this, _ret);
      return _ret;
   }

   /**
    * Named-number lists go through the list node and then NamedNumber for each entry, name before
    * number.
    */
   public Object visit(RestrictionNamedNumberList n, Object argu) {
      Object _ret=argu;
      _ret = n.list.accept(this, _ret);
      return _ret;
   }

   public Object visit(RestrictionSize n, Object argu) {
      Object _ret=argu;
      _ret = n.range.accept(this, _ret);
      return _ret;
   }

   public Object visit(RangeList n, Object argu) {
      Object _ret=argu;
      _ret = n.list.accept(this, _ret);
      return _ret;
   }

   /**
    * The lower bound is visited before the upper bound.
    */
   public Object visit(RangeItem n, Object argu) {
      Object _ret=argu;
      _ret = n.begin.accept(this, _ret);
      _ret = n.end.accept(this, _ret);
      return _ret;
   }

   public Object visit(NamedNumber n, Object argu) {
      Object _ret=argu;
      _ret = n.name.accept(this, _ret);
      _ret = n.number.accept(this, _ret);
      return _ret;
   }

   public Object visit(Identifier n, Object argu) {
      Object _ret=argu;
      // The module qualifier is optional and is checked for null rather than wrapped in an
      // optional node, so an unqualified name visits only its identifier token.
      if (n.module_identifier != null) {
         _ret = n.module_identifier.accept(this, _ret);
      }
      _ret = n.identifier.accept(this, _ret);
      return _ret;
   }
   
   public Object visit(ModuleIdentifier n, Object argu) {
		Object _ret=argu;
		_ret = n.nodeToken.accept(this, _ret);
		return _ret;
	}

   public Object visit(IndexAugments n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      return _ret;
   }

   public Object visit(Index n, Object argu) {
      Object _ret=argu;
      _ret = n.identifier.accept(this, _ret);
      return _ret;
   }

   public Object visit(IndexList n, Object argu) {
      Object _ret=argu;
      _ret = n.list.accept(this, _ret);
      return _ret;
   }

   /**
    * Only the OID value of an assignment is walked from here.
    */
   public Object visit(AssignedValue n, Object argu) {
      Object _ret=argu;
      _ret = n.oidValue.accept(this, _ret);
      return _ret;
   }

   public Object visit(OidValue n, Object argu) {
      Object _ret=argu;
      // There are three cases. With a name, the name is visited and then the numeric part if one
      // exists. With only a number, just the number is visited. With neither, argu is returned
      // unchanged.
      if (n.name != null) { // named Oid for the value
         _ret = n.name.accept(this, _ret);
         // optional numeric part
         if (n.numval != null)
            _ret = n.numval.accept(this, _ret);
      }
      else {
         if (n.numval != null) { // only numeric part present
            _ret = n.numval.accept(this, _ret);
         }
      }
      return _ret;
   }

   /**
    * The numeric token is visited through the generic NodeToken visit unless a subclass overrides
    * it.
    */
   public Object visit(NumericValue n, Object argu) {
      Object _ret=argu;
      _ret = n.value.accept(this, _ret);
		return _ret;
   }

   public Object visit(DescriptionPart n, Object argu) {
      Object _ret = argu;
      _ret = n.descr.accept(this, _ret);
      return _ret;
   }

   /**
    * The reference clause is optional, so an absent one returns the running value.
    */
   public Object visit(ReferencePart n, Object argu) {
   	Object _ret = argu;
   	_ret = n.nodeOptional.accept(this, _ret);
   	return _ret;
   }

   public Object visit(ContactInfoPart n, Object argu) {
   	Object _ret = argu;
   	_ret = n.nodeToken.accept(this, _ret);
   	return _ret;
   }

   public Object visit(OrganizationPart n, Object argu) {
   	Object _ret = argu;
   	_ret = n.nodeToken.accept(this, _ret);
   	return _ret;
      }

   /**
    * The default value is optional, like the reference clause, and is visited only when present.
    */
   public Object visit(DefValPart n, Object argu) {
   	Object _ret = argu;
   	_ret = n.nodeOptional.accept(this, _ret);
   	return _ret;
   }
  
   /**
    * Bit values are walked element by element through the NodeList visit.
    */
   public Object visit(BitValueList n, Object argu) {
   	Object _ret = argu;
   	_ret = n.list.accept(this, _ret);
   	return _ret;
   }


   public Object visit(DisplayHintPart n, Object argu) {
      Object _ret = argu;
      // The hint token is visited only when the part is marked present; otherwise the running
      // value passes straight through.
      if (n.present()) {
         _ret = n.display_hint.accept(this, _ret);
      }
      return _ret;
   }

   public Object visit(LastUpdatedPart n, Object argu) {
   	Object _ret = argu;
   	_ret = n.nodeToken.accept(this, _ret);
   	return _ret;
   }

   /**
    * The units clause is optional and follows the same absent-returns-argu rule as NodeOptional.
    */
   public Object visit(UnitsPart n, Object argu) {
   	Object _ret = argu;
   	_ret = n.nodeOptional.accept(this, _ret);
   	return _ret;
   }

   public Object visit(ProductReleasePart n, Object argu) {
   	Object _ret=argu;
   	_ret = n.nodeToken.accept(this, _ret);
   	return _ret;
   }
   
   /**
    * The enterprise is an Identifier, so a module-qualified enterprise name is visited qualifier
    * first.
    */
   public Object visit(EnterprisePart n, Object argu) {
      Object _ret = argu;
      _ret = n.identifier.accept(this, _ret);
		return _ret;
   }

	/**
	 * A sequence or choice member visits its field name before its type, matching the order used
	 * for type assignments.
	 */
	public Object visit(ValueType n, Object argu) {
		Object _ret = argu;
      _ret = n.identifier.accept(this, _ret);
      _ret = n.type.accept(this, _ret);
		return _ret;
	}

}
