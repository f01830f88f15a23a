package androidx.lifecycle

/** The event bus's live value (app/eventbus/LiteEventBus): posted from any thread, observed per owner. */
class ExternalLiveData<T> : MutableLiveData<T>()
