/*
 * Declares an empty class with no members in the app.placeholder package.
 */
package app.placeholder

class Placeholder
