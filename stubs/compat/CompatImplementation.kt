// Stand-in for a library's pre-SDK 28 implementation, chosen by its kind.
package compat

class CompatImplementation(val kind: Int)
