/*
 * Holds one lazily created ReplicaReaderComponent, whose newReader returns a new fragment on each
 * call.
 */
package be.minolix.pdfreader

class ReplicaReaderComponent {
    fun newReader(): ReplicaReaderComponentFragment = ReplicaReaderComponentFragment()

    private object Holder {
        val INSTANCE =  ReplicaReaderComponent()
    }

    companion object {
        val instance: ReplicaReaderComponent by lazy { Holder.INSTANCE }
    }
}
