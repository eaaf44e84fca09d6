package unnamed

/** The service that ApiRequestLambda calls. */
class ApiHolder(val storeApi: StoreApi)
