/*
 * Callers emit the prefix once, then one code piece per transition in order, then the postfix.
 */
package generator;

import data.Transition;

/**
 * Writes one block of model code: a prefix, one piece per transition, and a postfix.
 */
public interface TransitionCodeGenerator {
    String getPrefix();

    String generateCode(Transition transition);

    String getPostfix();
}
