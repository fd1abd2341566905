/*
 * Maps a type name from the parse tree to a Type by matching its text, and checks the basic types
 * before any enums with the same spelling.
 */
package elrafen.visitors;

import elrafen.semantics.EnumDefinitions;
import elrafen.types.Type;

import mapperlanguageParser.MapperLanguageBaseVisitor;
import mapperlanguageParser.MapperLanguageParser;

/**
 * Gives the type a type name stands for: a basic type or a declared enum.
 */
public class TypeLiteralVisitor extends MapperLanguageBaseVisitor<Type> {
  private final EnumDefinitions enums;

  public TypeLiteralVisitor(EnumDefinitions enums) {
    this.enums = enums;
  }

  @Override
  public Type visitType(MapperLanguageParser.TypeContext ctx) {
    String typeName = ctx.getText();
    for (Type basicType: new Type[] {Type.INT32, Type.FLAGSET, Type.BOOLEAN}) {
      if (basicType.toString().equals(typeName)) {
        return basicType;
      }
    }
    elrafen.types.Enum e = enums.getEnum(typeName);
    // An undeclared name stops the read with the name in the message, such as "Unknown type
    // 'word'" in the reader tests.
    if (e == null) {
      throw new RuntimeException("Unknown type '" + typeName + "'");
    }
    return e.type;
  }
}
