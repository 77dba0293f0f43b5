// Stand-in for a library's instance provider.
package providers

interface InstanceProvider {
    fun get(): Any?
}
