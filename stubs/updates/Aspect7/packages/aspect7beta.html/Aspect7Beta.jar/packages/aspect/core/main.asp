placeholder for the vendor's Aspect7 main page
