// Stand-in for the scope set that ConsentRoleHolder's scope map holds; a HashSet does the work.
package collection

class HashedSet<E> : HashSet<E>()
