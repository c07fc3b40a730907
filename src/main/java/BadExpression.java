/**
 * Thrown by condense() and checkSyntax() when an expression cannot be evaluated. The reason is
 * written before the throw, so the exception carries no message.
 */
public class BadExpression extends Exception{
}
