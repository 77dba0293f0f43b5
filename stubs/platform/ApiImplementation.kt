// Stand-in for a library's SDK 28+ implementation, chosen by its kind.
package platform

class ApiImplementation(val kind: Int)
